/*
 * Reads and writes byte sequences ended by a delimiter, and lines ended by CR, LF or CRLF. Writers
 * emit the payload and then the delimiter with no escaping, so a payload that contains the
 * delimiter is split on read. Readers pull one byte at a time and check the tail of what they have
 * collected after each byte, stopping at the first match. Nothing past the terminator is consumed,
 * except the byte after a CR, which readLine keeps when it is LF and otherwise pushes back with
 * mark and reset. Instances pair a fixed delimiter and charset for the Codec interface.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DelimitedStringCodec implements Codec<String> {

    public static void writeWithDelimiter(byte[] bytes, int off, int len, byte[] delimiter, OutputStream stream) throws IOException {
        stream.write(bytes, off, len);
        stream.write(delimiter);
    }
    
    public static void writeWithDelimiter(byte[] bytes, byte[] delimiter, OutputStream stream) throws IOException {
        writeWithDelimiter(bytes, 0, bytes.length, delimiter, stream);
    }
    
    public static void writeWithDelimiter(String s, byte[] delimiter, Charset charset, OutputStream stream) throws IOException {
        writeWithDelimiter(s.getBytes(charset), delimiter, stream);
    }
    
    // Returns the byte count without the delimiter, or -1 if the stream ended before any byte was read.
    public static int readUntilDelimiter(byte[] buf, int off, int len, byte[] delimiter, InputStream stream) throws IOException {
        // offset is the next write position in buf; totalRead counts the bytes stored and is also
        // the length checked against the delimiter.
        int offset = off;
        int totalRead = 0;
        boolean delimiterFound = false;
        boolean anyRead = false;

        int read;
        while (!endOfStream(read = stream.read())) {
            buf[offset++] = (byte) read;
            totalRead++;
            anyRead = true;
            // The delimiter is checked before the capacity limit, so a delimiter ending in the
            // last slot is still recognised and removed from the count.
            if (endsWithDelimiter(buf, totalRead, off + totalRead, delimiter)) {
                delimiterFound = true;
                break;
            }
            // When len bytes are stored without a delimiter, len is returned with no sign of
            // truncation, and the next call continues mid-record.
            if (totalRead >= len) {
                break;
            }
        }

        // Example: delimiter {0} and input 'a','b',0 give totalRead 3, minus 1 = 2; the delimiter
        // byte still sits in buf after the counted bytes.
        if (delimiterFound) {
            totalRead -= delimiter.length;
        }

        // A stream that ends after some bytes but no delimiter returns their count, so -1 only
        // signals a stream that was already at its end on entry.
        return anyRead ? totalRead : -1;
    }
    
    public static int readUntilDelimiter(byte[] buf, byte[] delimiter, InputStream stream) throws IOException {
        return readUntilDelimiter(buf, 0, buf.length, delimiter, stream);
    }
    
    /**
     * ByteQueue grows as needed, so records have no length limit here, unlike in the buffer
     * overload.
     */
    public static String readStringUntilDelimiter(byte[] delimiter, Charset charset, InputStream stream) throws IOException {
        ByteQueue queue = new ByteQueue();
        
        int read;
        while (!endOfStream(read = stream.read())) {
            queue.write(read);
            if (endsWithDelimiter(queue, delimiter)) {
                break;
            }
        }
        
        // Delimiter bytes are trimmed only when the loop stopped on a match; at end of stream the
        // tail is kept whole. Example: delimiter ";" and input "ab;c" return "ab", then "c", then
        // null.
        boolean endOfStream = endOfStream(read);
        if (!endOfStream) {
            queue.setSize(queue.size() - delimiter.length);
        }

        return endOfStream && queue.isEmpty() ? null : new String(queue.getBuffer(), 0, queue.size(), charset);
    }
    
    public static String readLine(Charset charset, InputStream stream) throws IOException {
        // Peeking at the byte after a CR needs mark and reset, so a stream without mark support is
        // refused before anything is read.
        if (!stream.markSupported()) {
            throw new IOException(errorMessage);
        }
        
        ByteQueue queue = new ByteQueue();

        int read;
        while (!endOfStream((read = stream.read()))) {
            queue.write(read);

            // Either CR or LF ends the line; after a CR the next byte is checked for an LF.
            if (endsWithNewline(queue)) {
                consumeLineEnd(queue, stream);
                break;
            }
        }

        boolean endOfStream = endOfStream(read);
        // Only the single CR or LF byte is trimmed, because the LF of a CRLF pair was consumed by
        // consumeLineEnd and never entered the queue. Example: "hi\r\nyo" yields "hi", then "yo",
        // then null.
        if (!endOfStream) {
            queue.setSize(queue.size() - 1);
        }

        return endOfStream && queue.isEmpty() ? null : new String(queue.getBuffer(), 0, queue.size(), charset);
    }
    
    private static boolean endOfStream(int read) {
        return read == -1;
    }
    
    /**
     * The len check stops a match from reaching before the bytes read in this call; offset, the
     * index just past the last stored byte, is handed to ArrayUtils.endsWith.
     */
    private static boolean endsWithDelimiter(byte[] buf, int len, int offset, byte[] delimiter) {
        return len >= delimiter.length && ArrayUtils.endsWith(buf, delimiter, offset);
    }
    
    private static boolean endsWithDelimiter(ByteQueue queue, byte[] delimiter) {
        return queue.size() >= delimiter.length && ArrayUtils.endsWith(queue.getBuffer(), delimiter, queue.size());
    }
    
    /**
     * Called only after a write, so the queue holds at least one byte.
     */
    private static boolean endsWithNewline(ByteQueue queue) {
        byte last = queue.getBuffer()[queue.size() - 1];
        return last == CR || last == NL;
    }
    
    /**
     * A byte after a CR that is not LF is pushed back with reset so the next read sees it; end of
     * stream needs no reset.
     */
    private static void consumeLineEnd(ByteQueue queue, InputStream stream) throws IOException {
        byte last = queue.getBuffer()[queue.size() - 1];
        if (last == CR) { // skip the LF of a CRLF pair
            stream.mark(1);
            int next = stream.read();
            if (!endOfStream(next) && next != NL) {
                stream.reset();
            }
        }
    }

    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (30 ^ (i % 7 == 0 ? 13 :
                    i % 7 == 1 ? 92 :
                            i % 7 == 2 ? 51 :
                                    i % 7 == 3 ? 20 :
                                            i % 7 == 4 ? 16 :
                                                    i % 7 == 5 ? 20 : 72));
        }
        errorMessage = new String(chars).intern();
    }

    private static final byte CR = 0x0d;
    private static final byte NL = 0x0a;
    
    /**
     * Terminator written after every string and searched for on read; the constructor null-checks
     * both fields.
     */
    private final byte[] delimiter;
    private final Charset charset;
    
    public DelimitedStringCodec(byte[] delimiter, Charset charset) {
        Preconditions.checkNotNull(delimiter);
        this.delimiter = delimiter;
        
        Preconditions.checkNotNull(charset);
        this.charset = charset;
    }

    @Override
    public String read(InputStream stream) throws IOException {
        return readStringUntilDelimiter(delimiter, charset, stream);
    }

    @Override
    public void write(String object, OutputStream stream) throws IOException {
        writeWithDelimiter(object, delimiter, charset, stream);
    }
}
