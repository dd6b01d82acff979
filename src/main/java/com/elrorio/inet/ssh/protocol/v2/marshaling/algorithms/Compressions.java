/*
 * Predefined compression entries plus helpers that load them into a ComponentCompressionFactory.
 * ZLIB answers both directions the same way, building a new ZlibCompressor in COMPRESSION mode and
 * a new ZlibDecompressor otherwise, so each call gets its own instance. The init helpers call set
 * on the given factory and return it, so they can be chained.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

public class Compressions {

    public static final ComponentCompressionFactory$Entry NONE;
    public static final ComponentCompressionFactory$Entry ZLIB;
    public static final ComponentCompressionFactory$Entry[] ALL;

    static {
        char[] chars = "".toCharArray();
        int index = 0;

        for (int maxIndex = chars.length; maxIndex > index; ++index) {
            chars[index] = (char) (chars[index] ^ (8 ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 82 : 47) : 17) : 69) : 41) : 107) : 102)));
        }

        String name = (new String(chars)).intern();
        NONE = ComponentCompressionFactory$Entry.NONE;
        ZLIB = new ComponentCompressionFactory$Entry(name) {
            @Override
            public Compression clientToServerCompressionFor(CompressionFactory$Mode mode) {
                return mode == CompressionFactory$Mode.COMPRESSION ? new ZlibCompressor() : new ZlibDecompressor();
            }

            @Override
            public Compression serverToClientCompressionFor(CompressionFactory$Mode mode) {
                return mode == CompressionFactory$Mode.COMPRESSION ? new ZlibCompressor() : new ZlibDecompressor();
            }
        };
        // NONE precedes ZLIB, which is the order their names would be inserted if this array is
        // passed to set.
        ALL = new ComponentCompressionFactory$Entry[]{NONE, ZLIB};
    }

    public static ComponentCompressionFactory initRequired(ComponentCompressionFactory factory) {
        factory.set(ComponentCompressionFactory$Entry.NONE);
        return factory;
    }

    public static ComponentCompressionFactory initOptional(ComponentCompressionFactory factory) {
        factory.set(ZLIB);
        return factory;
    }

    public static ComponentCompressionFactory initAll(ComponentCompressionFactory factory) {
        // initRequired runs first, so NONE is inserted before ZLIB and compressions() lists it
        // first, the same order initAllClient gives.
        return initOptional(initRequired(factory));
    }

    public static ComponentCompressionFactory initAllClient(ComponentCompressionFactory factory) {
        return factory.set(ComponentCompressionFactory$Entry.NONE, ZLIB);
    }

    private Compressions() {
    }
}
