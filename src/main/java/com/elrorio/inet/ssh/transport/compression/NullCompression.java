/*
 * Pass-through compression under a fixed algorithm name: the one-argument update returns the
 * caller's own array, while the ranged update returns a new copy of the requested slice.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Checks;

public final class NullCompression extends Compression {

    public static final String ALGORITHM = decode("");

    public NullCompression() {
        super(ALGORITHM);
    }

    /**
     * No copy is made, so later changes the caller makes to the array also show in the returned
     * value.
     */
    public byte[] update(byte[] bytes) {
        return bytes;
    }

    public byte[] update(byte[] bytes, int offset, int length) {
        // A negative length throws NegativeArraySizeException here, before anything is copied.
        byte[] result = new byte[length];
        // With offset 2 and length 3 this copies bytes[2] to bytes[4]; a range past the array's
        // end makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(bytes, offset, result, 0, result.length);
		if (Checks.flag) {
			Compression.counter++;
		}
		return result;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Same scheme as Compression.decode, but with this class's own five keys.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
