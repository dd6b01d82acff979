/*
 * Names one compression algorithm and produces a Compression for each traffic direction given a
 * CompressionFactory$Mode; ComponentCompressionFactory stores these entries keyed by name. NONE is
 * a shared entry whose two methods return Compression.NULL in every mode.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

public abstract class ComponentCompressionFactory$Entry {

    public static final ComponentCompressionFactory$Entry NONE;
    public final String name;

    static {
        char[] chars = "".toCharArray();
        int index = 0;

        for (int maxIndex = chars.length; maxIndex > index; ++index) {
            chars[index] = (char) (chars[index] ^ (42 ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 24 : 93) : 100) : 42) : 57) : 117) : 24)));
        }

        // NONE's name is built by XOR over a character array before the anonymous subclass is
        // created.
        NONE = new ComponentCompressionFactory$Entry((new String(chars)).intern()) {
            @Override
            public Compression clientToServerCompressionFor(CompressionFactory$Mode mode) {
                return Compression.NULL;
            }

            @Override
            public Compression serverToClientCompressionFor(CompressionFactory$Mode mode) {
                return Compression.NULL;
            }
        };
    }

    /**
     * The name becomes the lookup key, so it goes through Preconditions.checkNotNull first.
     */
    protected ComponentCompressionFactory$Entry(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public abstract Compression clientToServerCompressionFor(CompressionFactory$Mode mode);

    public abstract Compression serverToClientCompressionFor(CompressionFactory$Mode mode);
}
