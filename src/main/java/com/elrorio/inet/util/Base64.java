/*
 * Converts between bytes and Base64 characters through the Codec interface. A static initializer
 * unpacks a small message table, takes the encoding alphabet from its second entry, and builds a
 * 256-entry reverse table in which A–Z, a–z, 0–9, '+' and '/' map to 0–63 and every other code
 * maps to -1. encode packs input bytes in threes into four alphabet characters and inserts CRLF
 * whenever the per-instance line length is reached. decode counts the characters that map to a
 * digit, sizes its output from that count, then packs six bits at a time. Both methods branch on
 * TimedSocket.getMode() and take their main path when it returns null.
 */
package com.elrorio.inet.util;

/**
 * Base64 implementation of codec. Line length is limited to 72 character by default.
 */
public class Base64 implements Codec {

    /**
     * Output characters, not counting CRLF, after which encode inserts a line break; encode
     * compares this with equality against a count that grows in steps of four, so only a positive
     * multiple of four ever triggers a break.
     */
    int lineLength = 72;
    /**
     * Encoding alphabet; encode reads index 64 in place of a missing second or third input byte,
     * so this array needs at least 65 entries.
     */
    private static char[] alphabet;
    /**
     * Reverse lookup indexed by char code 0–255, where -1 marks a character that decode skips.
     */
    private static byte[] decodeTable;
    /**
     * Filled by the static initializer; entry 1 supplies the alphabet and entries 0 and 2 frame
     * the size-mismatch error in decode.
     */
    private static final String[] messages;

    static {
        // unpack the message table; each segment after the first is prefixed by its length
        String[] strings = new String[3];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '!';
        int position = -1;
        // The loop runs only while packed has characters; otherwise every entry keeps the default
        // set by Arrays.fill.
        while (packedLength > 0) {
            // position starts at -1 so the first increment lands on 0; on later passes the
            // increment steps past the length-prefix character.
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // The mask cycles with period seven over the character index and is combined with
                // 65 before the XOR.
                switch (k % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (65 ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // After moving past the segment, the character at the new position, if any, gives the
            // next segment's length.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            break;
        }
        messages = strings;
        Base64.alphabet = Base64.messages[1].toCharArray();
        Base64.decodeTable = new byte[256];
        // Every code starts as invalid, so anything outside the four ranges below is ignored by
        // decode.
        for (int index = 0; index < 256; ++index) {
            Base64.decodeTable[index] = -1;
        }
        // Example: 'C' (67) maps to 2, 'c' (99) maps to 28 and '2' (50) maps to 54.
        for (int index = 65; index <= 90; ++index) {
            Base64.decodeTable[index] = (byte) (index - 65 + 0);
        }
        for (int index = 97; index <= 122; ++index) {
            Base64.decodeTable[index] = (byte) (index - 97 + 26);
        }
        for (int index = 48; index <= 57; ++index) {
            Base64.decodeTable[index] = (byte) (index - 48 + 52);
        }
        // '+' (43) and '/' (47) take the last two values, 62 and 63.
        Base64.decodeTable[43] = 62;
        Base64.decodeTable[47] = 63;
    }
    
    /**
     * Encodes byte array to chars
     *
     * @param data bytes to encode
     * @return chars
     */
    @Override
    public char[] encode(byte[] data) {
        // Six slots per started triple: four digits plus room for the CRLF that may follow them;
        // for example 5 bytes give (5+2)/3 = 2 groups, so 12 slots.
        char[] out = new char[((data.length + 2) / 3) * 6];
        int linelen = 0;
        int n = 0;
        int o = 0;
        int resultLength;
        String mode = TimedSocket.getMode();
        while (true) {
            if (o < data.length) {
                int hasThird = 0;
                int hasSecond = 0;
                // Masking with 0xff turns the signed byte into 0–255 before it is shifted into the
                // top of the 24-bit group.
                int x = data[o++] & 0xff;
                x <<= 8;
                if (mode != null) {
                    resultLength = o;
                    break;
                }
                // The second and third bytes are optional; a missing one leaves zero bits in x and
                // clears its flag so a padding character is written instead.
                if (o < data.length) {
                    x |= data[o++] & 0xff;
                    hasSecond = 1;
                }
                x <<= 8;
                if (mode != null || o < data.length) {
                    x |= data[o++] & 0xff;
                    hasThird = 1;
                }

                // Digits are written from last to first, six bits per shift; for bytes 0x4D 0x61,
                // x is 0x4D6100, giving indices 19, 22 and 4, then the padding index 64 because
                // there is no third byte.
                out[n + 3] = alphabet[(hasThird != 0) ? (x & 0x3f) : 64];
                x >>= 6;
                out[n + 2] = alphabet[(hasSecond != 0) ? (x & 0x3f) : 64];
                x >>= 6;
                out[n + 1] = alphabet[x & 0x3f];
                x >>= 6;
                out[n + 0] = alphabet[x & 0x3f];
                n += 4;
                linelen += 4;
                // When the count reaches lineLength exactly, CRLF is appended and the count
                // restarts at zero.
                if (mode != null || linelen == lineLength) {
                    out[n] = '\r';
                    ++n;
                    out[n] = '\n';
                    ++n;
                    linelen = 0;
                }
                if (mode == null) {
                    continue;
                }
            }
            resultLength = n;
            break;
        }
        // On the null-mode path resultLength equals n, so the copy trims the buffer to the
        // characters actually written.
        char[] result = new char[resultLength];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /**
     * Decodes chars to byte array.
     * Ignoring invalid indices.
     *
     * @param data chars to decode
     * @return byte array
     */
    @Override
    public byte[] decode(char[] data) {
        // First pass: start from the full length and subtract each character above 255 or marked
        // -1 in decodeTable.
        int validCount = data.length;
        String mode = TimedSocket.getMode();
        int i = 0;
        while (true) {
            if (i < data.length) {
                int x = data[i];
                if (mode == null) {
                    if (x > 255) {
                        x = -1;
                    } else {
                        x = decodeTable[data[i]];
                    }
                }
                if (x < 0) {
                    --validCount;
                }
                ++i;
                if (mode == null) {
                    continue;
                }
            }
            break;
        }
        // Each four valid digits yield three bytes, a remainder of three adds two and a remainder
        // of two adds one; for example, 6 valid digits give 3 + 1 = 4 bytes.
        int size = (validCount / 4) * 3;
        if (mode == null) {
            size += ((validCount % 4 == 3) ? 2 : 0);
            size += ((validCount % 4 == 2) ? 1 : 0);
        } else {
            size += ((validCount % 4 == 3) ? 1 : 0);
        }
        byte[] out = new byte[size];
        // Second pass: digits accumulate six bits at a time and, once eight or more are pending,
        // the top eight become one output byte; only low bits are read after the 0xFF mask, so
        // bits pushed out of the int do not affect the result.
        int shift = 0;
        int accumulator = 0;
        int outIndex = 0;
        int x = 0;
        while (true) {
            if (x < data.length) {
                int db = data[x];
                if (mode == null) {
                    db = ((db > 255) ? -1 : decodeTable[data[x]]);
                    if (db >= 0) {
                        accumulator <<= 6;
                        accumulator += db;
                        shift += 6;
                        if (shift >= 8) {
                            shift -= 8;
                            out[outIndex++] = (byte) ((accumulator >> shift) & 0xFF);
                        }
                    }
                    ++x;
                    continue;
                }
            }
            break;
        }
        // A written count that differs from the precomputed size ends decoding with an Error whose
        // text joins message entries 0 and 2 with both counts.
        if (outIndex != out.length) {
            StringBuilder append = new StringBuilder()
                    .append(Base64.messages[0])
                    .append(outIndex)
                    .append(Base64.messages[2])
                    .append(out.length)
                    .append("");
            throw new Error(append.toString());
        }
        return out;
    }

    /**
     * No check is made here; a value that is not a positive multiple of four means encode never
     * inserts CRLF.
     */
    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    public int getLineLength() {
        return lineLength;
    }

}
