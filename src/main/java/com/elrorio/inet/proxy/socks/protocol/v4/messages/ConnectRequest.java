/*
 * Holds a CONNECT command request and renders it as text from a three-entry label table built at
 * class load. toString also reads the state shared through the version-4 Message class and raises
 * it by one whenever the ssh Message marker is null.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import java.net.Inet4Address;

public class ConnectRequest extends CommandRequest {

    /**
     * Label fragments used by toString in the order 0, 2, 1.
     */
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        // Every slot starts as an empty string, so a slot the loop does not fill is still non-null
        // in toString.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; each later chunk's length is the char just after the previous
        // chunk.
        char chunkLength = '\u0015';
        int offset = -1;
        while (packedLength > 0) {
            // Steps past the length char; starting offset at -1 makes the first chunk begin at
            // index 0.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 119;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 74;
                        break;
                    case 4:
                        key = 76;
                        break;
                    case 5:
                        key = 39;
                        break;
                    default:
                        key = 26;
                        break;
                }
                // The key cycles every seven chars and each char is XORed with 53 ^ key, e.g.
                // index 0 uses 53 ^ 116 = 65.
                chars[index] = (char) (chars[index] ^ (53 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // Moves offset to the next length char; the loop ends once offset reaches
            // packedLength.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public ConnectRequest(int port, Inet4Address ip, String userId) {
        super(port, ip, userId);
    }

    @Override
    public String toString() {
        // State is read before the text is built, and written back incremented only when the
        // marker is null.
        int state = Message.getState();
        String result = strings[0] + port + strings[2] + ip + strings[1] + userId + '\'' + '}';
        if (com.elrorio.inet.ssh.protocol.messages.Message.getMarker() == null) {
            state++;
            Message.setState(state);
        }
        return result;
    }
}
