/*
 * Pairs an SSH public key format identifier with the codec that reads and writes keys of that
 * format. PublicKeyCodec looks entries up by identifier. The class also holds a static string
 * array that other classes read through getSharedStrings: JceRsaSigner.adjust, EcSignatures and
 * PublicKeyCodec.entryFor each branch on whether it is null. The static initializer sets that
 * array to five null slots and prepares the texts used by toString.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.security.PublicKey;

public class PublicKeyCodec$Entry
{
    /**
     * Both fields are set only in the constructor and are final.
     */
    public final String identifier;
    public final Codec<PublicKey> codec;

    /**
     * One static reference shared by every caller. setSharedStrings replaces it for all readers at
     * once, and only its null or non-null state is tested elsewhere.
     */
    private static String[] sharedStrings;

    private static final String[] texts;

    public PublicKeyCodec$Entry(String identifier, Codec<PublicKey> codec) {
        Preconditions.checkNotNull(identifier);
        this.identifier = identifier;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        // The entry's text is built from two fixed texts, the identifier followed by a quote, the
        // codec's own toString output, and a closing brace.
        return texts[1] + identifier + '\'' + texts[0] + codec + '}';
    }

    /**
     * Null is accepted. With null, PublicKeyCodec.entryFor returns the map lookup as is instead of
     * throwing for an unknown identifier.
     */
    public static void setSharedStrings(String[] strings) {
        sharedStrings = strings;
    }

    public static String[] getSharedStrings() { return sharedStrings; }

    // decodes the obfuscated string constants
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        // Because this runs during class initialization, the first getSharedStrings call already
        // sees a non-null array unless setSharedStrings(null) is called later.
        setSharedStrings(new String[5]);
        String packed = "";
        int length = "".length();
        int count = 0;
        char segmentLength = '\b';
        int position = -1;
        int key = 35;
        while (length > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[index] = ((char)(chars[index] ^ (key ^ mask)));
            }

            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < length) {
                segmentLength = packed.charAt(position);
                continue;
            }
            break;
        }

        // texts[0] and texts[1] are the two fixed pieces used by toString.
        texts = decoded;
    }
}
