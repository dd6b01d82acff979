/*
 * Abstract base for a named transform that maps byte arrays to byte arrays, with subclasses
 * supplying both update methods. A caller builds it with a non-null algorithm name, then calls
 * init with a mode, and isInitialized and assertInitialized read that stored mode. The public
 * static counter is shared by every instance and subclass, and it changes both which modes init
 * accepts and how isInitialized reads the mode.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Checks;

public abstract class Compression {

    /**
     * Shared across all instances; NullCompression.update increments it whenever Checks.flag is
     * set.
     */
    public static int counter = 0;
    /**
     * Index 0 prefixes the mode that init rejects, and index 1 is the message assertInitialized
     * throws.
     */
    private static String[] messages = {
        decode(""),
        decode("")
    };

    public static final int COMPRESS_MODE = 1;
    public static final int DECOMPRESS_MODE = 2;

    private final String algorithm;
    /**
     * Stays 0 until init runs.
     */
    private int mode;

    protected Compression(String algorithm) {
        Checks.notNull(algorithm);
        this.algorithm = algorithm;
    }

    protected void assertInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException(messages[1]);
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getMode() {
        return mode;
    }

    public void init(int mode) {
        int current = counter;
        // while the counter is set, only COMPRESS_MODE is accepted
        Checks.isTrue((current == 0 ? (mode == COMPRESS_MODE || mode == DECOMPRESS_MODE) : mode == COMPRESS_MODE), new StringBuffer(
            messages[0]).append(mode).toString());
        this.mode = mode;
        if (current != 0) {
            Checks.flag = !Checks.flag;
        }
    }

    public boolean isInitialized() {
        // With counter 0, any nonzero mode counts; otherwise bit 1 must be set, so mode 1 counts
        // and mode 2 does not.
        return counter == 0 ? mode != 0 : (mode & COMPRESS_MODE) != 0;
    }

    public abstract byte[] update(byte[] bytes) throws CompressionException;

    public abstract byte[] update(byte[] bytes, int start, int length);

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Each character is XORed with one of five keys picked by its index mod 5, so applying the
        // same keys again restores the input; interning makes equal results share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
