/*
 * Splits an InputStream into lines, reading one byte at a time, where CR, LF or CR-LF ends a line;
 * lines come back as byte arrays, as Strings decoded with a given Charset, or copied into a
 * caller's array. Bytes collect in a ByteQueue that each call resets, and previousChar carries the
 * last byte across calls, so an LF right after a CR is skipped instead of ending an empty line.
 * Lines reaching maxLineLength are returned in pieces. The static readLine helpers turn end of
 * stream into EOFException.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.Tagged;
import com.elrorio.util.stream.ByteQueue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

@Tagged
public class CommonLineReader implements AutoCloseable {

    private static final int CR = '\r';
    private static final int LF = '\n';

    /**
     * Five texts built in the static block: index 1 is the message for the maxLineLength check,
     * and the rest are the pieces of toString.
     */
    private static final String[] strings;

    static {
        // Two encoded blocks of length-prefixed chunks, decoded with keys 7 and 97
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 16;
        // pos starts at -1 so the first pre-increment lands on 0; after each chunk, pos sits on a
        // char whose code gives the next chunk's length, and the next increment steps past it.
        int pos = -1;
        while (dataLength > 0) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 7);
            pos += chunkLength;
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        data = "";
        dataLength = data.length();
        chunkLength = 14;
        pos = -1;
        while (dataLength > 0) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 97);
            pos += chunkLength;
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        strings = decoded;
    }

    private final InputStream in;
    private final int maxLineLength;
    private final ByteQueue buffer;
    /**
     * Starts at 0, so an LF as the very first byte ends an empty line instead of being skipped.
     */
    private int previousChar;

    public CommonLineReader(InputStream in) {
        // Integer.MAX_VALUE means lines are, in practice, never split.
        this(in, Integer.MAX_VALUE);
    }

    public CommonLineReader(InputStream in, int maxLineLength) {
        Preconditions.checkNotNull(in);
        this.in = in;
        Preconditions.checkLowerBound(maxLineLength, 0L, strings[1]);
        this.maxLineLength = maxLineLength;
        this.buffer = new ByteQueue();
    }

    /**
     * Meant for after a line that ended with CR: it reads one more byte and, if that byte is LF,
     * records it so the pair is treated as finished.
     */
    public void consumeLF() throws IOException {
        if (previousChar == CR) {
            int ch = in.read();
            if (ch == LF) {
                previousChar = LF;
            }
        }
    }

    public byte[] readLine() throws IOException {
        buffer.reset();
        int ch;
        while ((ch = in.read()) != -1) {
            // A CR ends the line at once; the next call skips a following LF because previousChar
            // is then CR.
            if (ch == CR) {
                previousChar = ch;
                return makeLine();
            }
            if (ch == LF) {
                if (previousChar == CR) {
                    // LF completing a CR-LF pair
                    previousChar = ch;
                } else {
                    previousChar = ch;
                    return makeLine();
                }
            } else {
                buffer.write(ch);
                previousChar = ch;
            }
            // Example with maxLineLength 3: "abcd\n" gives "abc" and then "d", while "abc\n" gives
            // "abc" and then an empty line, because the LF follows 'c' and not CR.
            if (buffer.size() >= maxLineLength) {
                return makeLine();
            }
        }
        // A last line with no terminator is still returned; null comes back only when the stream
        // ends before any byte is collected.
        return buffer.isEmpty() ? null : makeLine();
    }

    /**
     * Scans the same way as readLine() but decodes the collected bytes; the length limit counts
     * bytes, so a multi-byte character can be split across two results.
     */
    public String readLine(Charset charset) throws IOException {
        buffer.reset();
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == CR) {
                previousChar = ch;
                return makeLine(charset);
            }
            if (ch == LF) {
                if (previousChar == CR) {
                    // LF completing a CR-LF pair
                    previousChar = ch;
                } else {
                    previousChar = ch;
                    return makeLine(charset);
                }
            } else {
                buffer.write(ch);
                previousChar = ch;
            }
            if (buffer.size() >= maxLineLength) {
                return makeLine(charset);
            }
        }
        return buffer.isEmpty() ? null : makeLine(charset);
    }

    /**
     * Writes into the caller's array starting at index 0 and returns the count, using the array's
     * length instead of maxLineLength as the split point; the ByteQueue is not touched.
     */
    public int readLine(byte[] buffer) throws IOException {
        int i = 0;
        while (true) {
            int ch;
            if ((ch = in.read()) != -1) {
                if (ch == CR) {
                    previousChar = ch;
                    return i;
                }
                if (ch == LF) {
                    if (previousChar == CR) {
                        // LF completing a CR-LF pair
                        previousChar = ch;
                    } else {
                        previousChar = ch;
                        return i;
                    }
                } else {
                    buffer[i++] = (byte) ch;
                    previousChar = ch;
                }
                if (i >= buffer.length) {
                    return i;
                }
            } else {
                // An empty line returns 0, while -1 means the stream ended with nothing read.
                return i != 0 ? i : -1;
            }
        }
    }

    @Override
    public void close() {
        // Closes the stream without letting an exception escape, and clears the queue.
        StreamUtils.closeQuietly(in);
        buffer.reset();
    }

    /**
     * Never returns null: an empty line comes back as a zero-length array, and only end of stream
     * with no bytes becomes EOFException.
     */
    public static byte[] readLine(CommonLineReader r) throws IOException {
        byte[] ba = r.readLine();
        if (ba != null) {
            return ba;
        }
        throw new EOFException();
    }

    public static String readLine(CommonLineReader r, Charset charset) throws IOException {
        String line = r.readLine(charset);
        if (line != null) {
            return line;
        }
        throw new EOFException();
    }

    @Override
    public String toString() {
        // Places the field values between texts taken from the strings table.
        return strings[2] + in + strings[0] + maxLineLength + strings[4] + buffer + strings[3] + previousChar + '}';
    }

    private byte[] makeLine() {
        return ArrayUtils.copyOfRange(buffer.getBuffer(), 0, buffer.size());
    }

    private String makeLine(Charset charset) {
        // Decodes only the first size bytes of the queue's backing array.
        return new String(buffer.getBuffer(), 0, buffer.size(), charset);
    }

    /**
     * XORs each char with key ^ a mask chosen by its position modulo 7, then interns the result.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
