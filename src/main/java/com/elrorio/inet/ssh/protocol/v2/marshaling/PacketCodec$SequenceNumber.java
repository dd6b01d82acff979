/*
 * Counts packets and keeps a four-byte big-endian copy of the count in step. PacketCodec feeds
 * valueBytes to the MAC and stamps value onto each Message. next must run before each packet is
 * handled; the first call moves the count from -1 to 0.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.BigEndianCodec;

import java.util.Arrays;

public class PacketCodec$SequenceNumber {
    private final byte[] bytes = new byte[4];
    private int number = -1;

    public byte[] valueBytes() {
        // The internal array is returned rather than a copy, so anyone holding it sees it change
        // on every next call.
        return bytes;
    }

    public int value() {
        return number;
    }

    public void next() {
        // After Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE. Its big-endian bytes still
        // continue the count as an unsigned 32-bit value: 0x7FFFFFFF is followed by 0x80000000.
        number++;
        BigEndianCodec.INSTANCE.writeInt(number, bytes, 0);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(LABELS[0])
                .append(Arrays.toString(bytes)).append(LABELS[1])
                .append(number)
                .append('}').toString();
    }

    private static final String[] LABELS;
    // Decodes the encoded string table.
    static {
        String[] labels = new String[2];
        Arrays.fill(labels, "");
        int idx = 0;

        String encoded = "";
        int length = encoded.length();
        char secondaryKey = '\u001b';
        int offset = -1;
        while (true) {
            int key = 11;
            offset++;

            String fragment = length == 0 ? "" : encoded.substring(offset, offset + secondaryKey);
            char[] chars = fragment.toCharArray();
            for (int i = 0, max = chars.length; i < max; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            labels[idx++] = new String(chars).intern();

            // The char right after each fragment gives the next fragment's length, and the table
            // is published only once the whole string is consumed.
            if ((offset += secondaryKey) < length) {
                secondaryKey = encoded.charAt(offset);
                continue;
            }
            LABELS = labels;
            break;
        }
    }
}
