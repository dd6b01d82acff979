/*
 * Binds one algorithm name to the Signer that handles it, as a fixed pair that ComponentSigner
 * uses to route signing and verification. The constructor passes each argument to
 * Preconditions.checkNotNull before assigning it. toString joins two text constants with the field
 * values, and the static initializer fills those constants when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.util.Preconditions;

public class ComponentSigner$Entry {

    /**
     * ComponentSigner matches this without regard to case, because it uppercases it with
     * Locale.ENGLISH when registering; the field itself keeps its original case.
     */
    public final String algorithm;
    public final Signer signer;

    public ComponentSigner$Entry(String algorithm, Signer signer) {
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        Preconditions.checkNotNull(signer);
        this.signer = signer;
    }

    @Override
    public String toString() {
        // The quote and the closing brace are char literals, and they are appended as characters
        // because the left operand is already a String.
        return texts[1] + algorithm + '\'' + texts[0] + signer + '}';
    }

    private static final String[] texts;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            // Each pass takes the next chunk of packed. The first chunk length comes from
            // chunkLength, and each later length is read from the char just before its chunk,
            // which offset++ then skips.
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int seed = 73;
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    texts = decoded;
                    break outer;
                }
                int key;
                switch (index % 7) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 123;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 92;
                        break;
                    default:
                        key = 127;
                        break;
                }
                // XOR with seed ^ key, where key cycles through seven values by index mod 7, is
                // its own inverse, so the same routine restores a chunk that it produced.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
        }
    }
}
