/*
 * Writes a byte array as a one-byte length followed by its bytes, and reads it back by taking that
 * byte as an unsigned length and filling a new array of that size. StringCodec2 builds its string
 * format on these static helpers, and ByteCodec supplies the single-byte reads and writes for the
 * prefix.
 */
package com.elrorio.util.codec;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec implements Codec<byte[]> {

    private static final String text;

    static {
        String S = "";
        char[] chars = S.toCharArray();
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            char ch = chars[i];
            int seed = 31;
            int mod = i % 7;
            int n;
            switch (mod) {
                case 0:
                    n = 19;
                    break;
                case 1:
                    n = 20;
                    break;
                case 2:
                    n = 92;
                    break;
                case 3:
                    n = 25;
                    break;
                case 4:
                    n = 84;
                    break;
                case 5:
                    n = 3;
                    break;
                default:
                    n = 58;
                    break;
            }
            chars[i] = (char) (ch ^ (seed ^ n));
        }
        text = new String(chars).intern();
    }

    public static void writeBytes(byte[] bytes, int off, int len, OutputStream out) throws IOException {
        // The length is checked against 255 before anything is written, because the prefix is a
        // single byte; text is the message handed to that check.
        Preconditions.checkUpperBound(len, 255L, text);

        // The cast keeps only the low eight bits, so a length of 200 goes out as the signed byte
        // -56 and readBytes turns it back into 200.
        ByteCodec.writeByte((byte) len, out);
        out.write(bytes, off, len);
    }

    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        // Sends the whole array, so a null array fails here on bytes.length before any byte is
        // written.
        writeBytes(bytes, 0, bytes.length, out);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        // Masking with 0xff maps the signed prefix back to 0..255; a prefix of 0 gives an empty
        // array.
        int length = ByteCodec.readByte(in) & 0xff;
        return StreamUtils.readFully(new byte[length], in);
    }

    @Override
    public void write(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, out);
    }

    @Override
    public byte[] read(InputStream in) throws IOException {
        return readBytes(in);
    }
}
