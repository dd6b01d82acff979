package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import java.net.Inet4Address;

public class BindRequest extends CommandRequest {

    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 47;
                        break;
                    case 4:
                        key = 111;
                        break;
                    case 5:
                        key = 5;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (126 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public BindRequest(int port, Inet4Address ip, String userId) {
        super(port, ip, userId);
    }

    @Override
    public String toString() {
        int state = Message.getState();
        String result = strings[2] + port + strings[0] + ip + strings[1] + userId + '\'' + '}';
        if (state != 0) {
            com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
        }
        return result;
    }
}
