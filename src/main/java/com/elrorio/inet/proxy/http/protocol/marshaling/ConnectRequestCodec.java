package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.Base64Format;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ConnectRequestCodec implements Codec<Message> {

    private static final String[] templates;

    @Override
    public Message read(InputStream stream) throws IOException {
        return null;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        int state = MessageCodec.selectCode();
        ConnectRequest request = (ConnectRequest)message;
        StringBuilder builder = new StringBuilder(
            String.format(templates[0], request.host, request.port)
        );
        if (state != 0) {
            if (request.username != null) {
                String format = templates[1];
                Object[] credentials = new Object[2];
                credentials[0] = request.username;
                String password = request.password;
                if (state != 0) {
                    password = password != null ? request.password : "";
                }
                credentials[1] = password;
                String userInfo = String.format(format, credentials);
                builder.append(
                    String.format(
                        templates[3], Base64Format.formatData(userInfo.getBytes(StandardCharsets.US_ASCII))
                    )
                );
            }
            builder.append(templates[2]);
            stream.write(builder.toString().getBytes(StandardCharsets.US_ASCII));
        }
        if (state == 0) {
            com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
        }
    }

    // Decodes the string table
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0018';
        int offset = -1;
        outer:
        while (true) {
            if (packedLength == 0) { templates = decoded; break; }
            int key = 22;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                templates = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0002';
                                offset = -1;
                                break;
                        }
                        key = 104;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 27;
                            break;
                        case 1:
                            mask = 80;
                            break;
                        case 2:
                            mask = 79;
                            break;
                        case 3:
                            mask = 38;
                            break;
                        case 4:
                            mask = 85;
                            break;
                        case 5:
                            mask = 22;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
