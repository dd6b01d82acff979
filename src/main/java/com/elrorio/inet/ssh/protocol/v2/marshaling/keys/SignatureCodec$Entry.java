/*
 * Pairs a signature identifier with the codec for signature bodies under that identifier, and
 * SignatureCodec stores these entries in a map keyed by the identifier and looks one up on every
 * read and write. Both values pass through Preconditions.checkNotNull before they are stored.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.util.Preconditions;

public class SignatureCodec$Entry {
    /**
     * Map key used by SignatureCodec.set, where a later entry with an equal identifier replaces
     * this one.
     */
    public final String identifier;
    /**
     * SignatureCodec calls this with the identifier and a stream positioned just past it.
     */
    public final SignatureCodec$EntryCodec codec;
    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0013';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = (encoded.isEmpty() ? "" : encoded.substring(offset, offset + partLength)).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 92;
                        break;
                    case 4:
                        key = 71;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (82 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            strings = decoded;
            break;
        }
    }

    /**
     * Each argument is checked just before its own field is assigned, identifier first.
     */
    public SignatureCodec$Entry(String identifier, SignatureCodec$EntryCodec codec) {
        Preconditions.checkNotNull(identifier);
        this.identifier = identifier;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    /**
     * Same as passing algorithm.identifier, which is what SignatureCodecs.init hands to the other
     * constructor.
     */
    public SignatureCodec$Entry(PublicKeyAlgorithm algorithm, SignatureCodec$EntryCodec codec) {
        this(algorithm.identifier, codec);
    }

    @Override
    public String toString() {
        // Two class constants frame the quoted identifier and the codec's own toString, closed
        // with a brace, and SignatureCodec.toString shows this for each value through its map.
        return strings[0] + identifier + '\'' + strings[1] + codec + '}';
    }
}
