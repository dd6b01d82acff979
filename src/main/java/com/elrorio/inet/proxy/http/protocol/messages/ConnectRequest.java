/*
 * Holds the host and port of a connection request plus optional credentials, and renders them in
 * toString. Only host is required to be non-null, so username and password may be null. toString
 * joins the fragments table with the field values in a fixed order. As a side effect, it sets the
 * ssh Message marker to an empty string when this package's Message marker is null. The static
 * block fills the fragments table once, when the class is loaded.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

import com.elrorio.util.Preconditions;

public class ConnectRequest extends Message {

    public final String host;
    public final int port;
    public final String username;
    public final String password;
    /**
     * Filled by the static block. toString reads indices 0 to 3, so all four slots must be set
     * before any instance is printed.
     */
    private static final String[] fragments;

    public ConnectRequest(String host, int port, String username, String password) {
        // A null host throws here. port is not range-checked, so any int, including 0 or a
        // negative value, is stored.
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString() {
        // The marker is read before the text is built, so the check below acts on the value from
        // before this call.
        String marker = Message.getMarker();
        // The order is fragments[0], host, quote, fragments[3], port, fragments[2], username,
        // quote, fragments[1], closing brace. password is never included, and a null username is
        // appended as the text null.
        String text = new StringBuilder().append(fragments[0]).append(this.host).append('\'').append(fragments[3]).append(this.port).append(fragments[2]).append(this.username).append('\'').append(fragments[1]).append('}').toString();
        if (marker == null) {
            com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
        }
        return text;
    }

    // Decodes the string table
    static {
        // Each entry is a length-prefixed chunk of packed. offset steps past the length char, and
        // each char of the chunk is XORed with key ^ mask, where mask cycles over seven values by
        // index % 7. The result is interned and stored in decoded in order.
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0016';
        int offset = -1;
        outer:
        while (true) {
            if (packedLength == 0) { fragments = decoded; break; }
            int key = 93;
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
                        // phase separates the first pass (-1, key 93) from the second (0, key 22).
                        // In phase 0, a used-up table stores decoded into fragments and leaves
                        // both loops.
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                // After the step, offset points at the next chunk's length char,
                                // and chunkLength takes that char's numeric value.
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                fragments = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\f';
                                offset = -1;
                                break;
                        }
                        key = 22;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 89;
                            break;
                        case 2:
                            mask = 79;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 33;
                            break;
                        default:
                            mask = 44;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
