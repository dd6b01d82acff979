/*
 * Splits an input stream into records that end with a terminator, and writes records each followed
 * by a terminator. Reads take one byte at a time into a ByteQueue and stop once the buffered bytes
 * end with the terminator or reach maxLength; they return the bytes without the terminator. The
 * CRLF and space variants fix the terminator, and the string variants decode the bytes with the
 * given charset. A null result means the stream ended before any byte was read.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class LineCodec {

    private static final byte[] crlf = { '\r', '\n' };
    private static final byte[] space = { ' ' };

    /**
     * Caps one read at 65536 bytes. A longer record comes back in chunks across calls, and a
     * terminator split across the cap is not recognised.
     */
    private static final int maxLength = 65536;

    public static void writeBytes(byte[] bytes, byte[] terminator, OutputStream stream) throws IOException {
        stream.write(bytes);
        stream.write(terminator);
    }

    public static void writeBytesCRLF(byte[] bytes, OutputStream stream) throws IOException {
        writeBytes(bytes, crlf, stream);
    }

    public static void writeString(String string, Charset charset, byte[] terminator, OutputStream stream) throws IOException {
        byte[] bytes = string.getBytes(charset);
        writeBytes(bytes, terminator, stream);
    }

    public static void writeStringCRLF(String string, Charset charset, OutputStream stream) throws IOException {
        writeString(string, charset, crlf, stream);
    }

    public static void writeCRLF(OutputStream stream) throws IOException {
        stream.write(crlf);
    }

    public static byte[] readBytes(byte[] terminator, InputStream stream) throws IOException {
        ByteQueue queue = new ByteQueue();

        boolean terminated = false;

        int i;
        while ((i = stream.read()) != -1) {
            queue.write(i);

            // The check runs again after every byte, so reading stops right after the terminator
            // and leaves the following bytes in the stream.
            terminated = ArrayUtils.endsWith(queue.getBytes(), terminator, queue.size());
            if (terminated || queue.size() >= maxLength) {
                break;
            }
        }

        // Bytes read before end of stream without a terminator are still returned whole, so only
        // an empty read at the end yields null.
        if (i == -1 && queue.size() == 0) {
            return null;
        }

        // For "GET\r\n" the queue holds 5 bytes and terminated is true, so the result has 5 - 2 =
        // 3 bytes, "GET".
        return ArrayUtils.copy(queue.getBytes(), 0, new byte[terminated ? queue.size() - terminator.length : queue.size()]);
    }

    public static byte[] readBytes(byte[][] terminators, InputStream stream) throws IOException {
        ByteQueue queue = new ByteQueue();

        byte[] terminator = null;

        int i;
        while ((i = stream.read()) != -1) {
            queue.write(i);

            // The first terminator in array order that matches wins. With {"\r\n", "\n"}, the
            // input "a\r\n" gives "a"; with "\n" listed first it gives "a\r".
            for (byte[] t : terminators) {
                if (ArrayUtils.endsWith(queue.getBytes(), t, queue.size())) {
                    terminator = t;
                    break;
                }
            }

            if (terminator != null || queue.size() >= maxLength) {
                break;
            }
        }

        if (i == -1 && queue.size() == 0) {
            return null;
        }

        return ArrayUtils.copy(queue.getBytes(), 0, new byte[terminator != null ? queue.size() - terminator.length : queue.size()]);
    }

    public static String readStringCRLF(Charset charset, InputStream stream) throws IOException {
        byte[] bytes = readBytesCRLF(stream);
        return bytes != null ? new String(bytes, charset) : null;
    }

    public static String readStringSpace(Charset charset, InputStream stream) throws IOException {
        byte[] bytes = readBytesSpace(stream);
        return bytes != null ? new String(bytes, charset) : null;
    }

    public static byte[] readBytesCRLF(InputStream stream) throws IOException {
        return readBytes(crlf, stream);
    }

    public static byte[] readBytesSpace(InputStream stream) throws IOException {
        return readBytes(space, stream);
    }

    private LineCodec() {
    }
}
