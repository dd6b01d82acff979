package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import com.elrorio.util.Preconditions;

import java.net.Inet4Address;

public class CommandResponse extends Message {

    public final int result;
    public final int port;
    public final Inet4Address ip;
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 2;
                        break;
                    case 4:
                        key = 118;
                        break;
                    case 5:
                        key = 29;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (92 ^ key));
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

    public CommandResponse(int result, int port, Inet4Address ip) {
        this.result = result;
        this.port = port;
        Preconditions.checkNotNull(ip);
        this.ip = ip;
    }

    @Override
    public String toString() {
        return strings[2] + result + strings[0] + port + strings[1] + ip + '}';
    }
}
