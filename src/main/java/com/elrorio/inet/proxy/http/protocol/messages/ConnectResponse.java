/*
 * Holds a reply's integer status code and reason phrase, as built by ConnectResponseCodec.read,
 * and renders them in toString. reasonPhrase must be non-null, while statusCode may be any int.
 * toString joins two fragments with the values, and sets this package's Message marker to an empty
 * string when the ssh Message marker is null. The static block fills the fragments table once,
 * when the class is loaded.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

import com.elrorio.util.Preconditions;

public class ConnectResponse extends Message {

    public final int statusCode;
    public final String reasonPhrase;
    private static final String[] fragments;

    public ConnectResponse(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        // The check runs after statusCode is assigned, but a null reasonPhrase still throws before
        // the constructor returns, so no instance with a null phrase exists.
        // ConnectResponseCodec.read passes an empty phrase when the line has none.
        Preconditions.checkNotNull(reasonPhrase);
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public String toString() {
        Message.getMarker();
        // The order is fragments[0], code, fragments[1], reason, quote, closing brace. Only
        // indices 0 and 1 of the two-slot table are read.
        String text = new StringBuilder().append(fragments[0]).append(this.statusCode).append(fragments[1]).append(this.reasonPhrase).append('\'').append('}').toString();
        if (com.elrorio.inet.ssh.protocol.messages.Message.getMarker() == null) {
            Message.setMarker("");
        }
        return text;
    }

    // Decodes the string table
    static {
        // This is a single-pass form of the table loop. Each length-prefixed chunk has its chars
        // XORed with key ^ mask, with mask chosen by index % 7. The chunks are interned and stored
        // in order, and after the last chunk fragments takes decoded.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001c';
        int offset = -1;
        outer:
        while (true) {
            if (packedLength == 0) { fragments = decoded; break; }
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int key = 108;
            int index = 0;
            while (true) {
                if (charCount <= index) {
                    String value = new String(chars).intern();
                    decoded[count++] = value;
                    // offset now lands on the next chunk's length char. Breaking the inner loop
                    // restarts the outer loop, which steps past that char before reading the
                    // chunk.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    fragments = decoded;
                    break outer;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
        }
    }
}
