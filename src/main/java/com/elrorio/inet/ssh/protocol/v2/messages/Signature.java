/*
 * Holds a signature's identifier and its raw blob, both required to be non-null, and renders them
 * as text with the blob in hex, using two labels decoded at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.HexCodec;
import com.elrorio.util.Preconditions;

public class Signature {

    public final String identifier;
    public final byte[] blob;
    private static final String[] labels;

    static {
        // Decodes the obfuscated string constants
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int chunkLength = 23;
        int offset = -1;
        // The loop runs only for a non-empty packed string, using the same chunk layout as
        // elsewhere: the first chunk is 23 chars, then each later chunk follows a char giving its
        // length. Results fill labels in order.
        while (packed.length() > 0) {
            offset++;
            decoded[count++] = decode(packed.substring(offset, offset + chunkLength), 108);
            if ((offset += chunkLength) < packed.length()) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        labels = decoded;
    }

    /**
     * XORs each char with key ^ mask, cycling seven masks by index mod 7, so decoding twice with
     * the same key restores the input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Both arguments are null-checked before being stored. The blob is assigned without copying,
     * so later changes by the caller show through.
     */
    public Signature(String identifier, byte[] blob) {
        Preconditions.checkNotNull(identifier);
        this.identifier = identifier;
        Preconditions.checkNotNull(blob);
        this.blob = blob;
    }

    @Override
    public String toString() {
        // Hex covers the whole blob, so long signatures give long strings.
        return labels[0] + identifier + '\'' +
            labels[1] + HexCodec.toHex(blob) +
            '}';
    }
}
