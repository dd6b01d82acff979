/*
 * Pairs one global request name with the codec for that request's body and the message classes the
 * codec handles. SshMsgGlobalRequestCodec indexes each entry by name for reading and by class for
 * writing. The constructor rejects null arguments through Preconditions before storing them, and
 * toString builds a summary from a fixed table of text pieces and the three fields.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class SshMsgGlobalRequestCodec$Entry {
    public final String requestName;
    public final SshMsgGlobalRequestCodec$RequestCodec codec;
    /**
     * When SshMsgGlobalRequestCodec.set registers this entry, each class listed here becomes a key
     * for it. The array is stored as passed, so an entry built with no classes can be found by
     * name but never by class.
     */
    public final Class[] messageClasses;
    /**
     * Text pieces that toString places between the field values, indexed 0 to 2 and filled once
     * when the class is initialized.
     */
    private static final String[] strings;

    // Decodes the encoded string table
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 56;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    /**
     * Each field is checked for null before it is assigned, so a null name, codec or class array
     * stops construction with no field set.
     */
    public SshMsgGlobalRequestCodec$Entry(String requestName, SshMsgGlobalRequestCodec$RequestCodec codec, Class... messageClasses) {
        Preconditions.checkNotNull(requestName);
        this.requestName = requestName;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        Preconditions.checkNotNull(messageClasses);
        this.messageClasses = messageClasses;
    }

    /**
     * The summary is assembled as piece 0, the request name and a closing quote, piece 1, the
     * codec's own toString, piece 2, the classes rendered by Arrays.toString, and a closing brace.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[0]);
        sb.append(this.requestName);
        sb.append('\'');
        sb.append(strings[1]);
        sb.append(this.codec);
        sb.append(strings[2]);
        sb.append(Arrays.toString(this.messageClasses));
        sb.append('}');
        return sb.toString();
    }
}
