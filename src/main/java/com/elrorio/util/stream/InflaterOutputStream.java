/*
 * Decompresses bytes as they are written: each write hands compressed input to the Inflater, and
 * every decompressed byte it yields passes through inputBuffer into the wrapped stream. write(int)
 * goes through write(byte[],int,int) using a one-byte array. flush drains any output the inflater
 * can still produce and then flushes the target. close flushes, ends the inflater, then closes the
 * target and marks the stream closed, so later flush or write calls throw.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflaterOutputStream extends OutputStream {
    /**
     * Buffer size used by the two shorter constructors; write also caps each setInput slice at
     * this many bytes, whatever bufferSize was given.
     */
    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final int SINGLE_BYTE_LENGTH = 1;

    private final OutputStream out;
    private final Inflater inflater;
    /**
     * Holds inflated output, not compressed input: each inflate call fills it, and its filled part
     * is copied to out.
     */
    private final byte[] inputBuffer;
    /**
     * Reused on every write(int) call rather than allocated each time.
     */
    private final byte[] singleByte;
    /**
     * Set by close; ensureOpen checks it at the start of flush and write(byte[],int,int), and
     * close returns at once when it is already set, so a second close does nothing.
     */
    private boolean closed;

    public InflaterOutputStream(OutputStream out, Inflater inflater, int bufferSize) {
        Preconditions.checkNotNull(out);
        this.out = out;

        Preconditions.checkNotNull(inflater);
        this.inflater = inflater;

        this.inputBuffer = new byte[bufferSize];

        singleByte = new byte[SINGLE_BYTE_LENGTH];
    }

    public InflaterOutputStream(OutputStream out, Inflater inflater) {
        this(out, inflater, DEFAULT_BUFFER_SIZE);
    }

    public InflaterOutputStream(OutputStream out) {
        this(out, new Inflater());
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        // Output is flushed before inflater.end() because end releases the inflater, after which
        // it can no longer inflate; the finally block closes out and sets closed even if flushing
        // fails.
        try {
            flush();
            inflater.end();
        } finally {
            StreamUtils.closeQuietly(out);
            closed = true;
        }
    }

    @Override
    public void flush() throws IOException {
        ensureOpen();
        try {
            // Loops only while the inflater still holds input and has not reached the end of the
            // stream; a zero result stops it, so output that needs more input is left for later
            // writes.
            while (!inflater.finished() && !inflater.needsInput()) {
                int bytes = inflater.inflate(inputBuffer, 0, inputBuffer.length);
                if (bytes < 1) break;
                out.write(inputBuffer, 0, bytes);
            }
        } catch (DataFormatException o_O) {
            throw StreamUtils.asIOException(o_O);
        }
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low eight bits of b, as OutputStream.write(int) requires.
        singleByte[0] = (byte) b;
        write(singleByte, 0, SINGLE_BYTE_LENGTH);
    }

    @Override
    public void write(byte[] source, int offset, int length) throws IOException {
        ensureOpen();
        try {
            while (true) {
                // New input is set only after the inflater has consumed the previous slice;
                // otherwise the inner loop keeps inflating what remains.
                if (inflater.needsInput()) {
                    int bytesAvailable = length;
                    // Returns once all of the caller's bytes have been handed over and the
                    // inflater asks for more, so a zero-length call returns without inflating.
                    if (bytesAvailable < SINGLE_BYTE_LENGTH) return;

                    // Example: a 1300-byte write is fed as slices of 512, 512 and 276 bytes, each
                    // fully inflated before the next is set; offset and length advance so each
                    // slice starts after the last.
                    int bytes = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
                    inflater.setInput(source, offset, bytes);
                    offset += bytes;
                    length -= bytes;
                }
                // Drains output for the current slice: each non-empty result is written and
                // inflate is tried again.
                while (true) {
                    int bytes = inflater.inflate(inputBuffer, 0, inputBuffer.length);
                    if (bytes > 0) {
                        out.write(inputBuffer, 0, bytes);
                        continue;
                    }
                    // At the end of the compressed stream the method returns, leaving any
                    // remaining caller bytes unset.
                    if (inflater.finished()) return;
                    // This class never calls setDictionary, so input that needs a dictionary ends
                    // in an IOException.
                    if (inflater.needsDictionary()) throw new IOException(messages[0]);
                    // Zero output with no end and no dictionary means the inflater needs more
                    // input, so the outer loop sets the next slice.
                    break;
                }
            }
        } catch (DataFormatException o_O) {
            throw StreamUtils.asIOException(o_O);
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) throw new IOException(messages[1]);
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String[] messages;

    // decodes the message strings; each further segment is prefixed by its length
    static {
        // Every slot is pre-filled so none stays null; index 0 serves the dictionary error in
        // write and index 1 the closed-stream error in ensureOpen.
        String[] strings = new String[2];
        java.util.Arrays.fill(strings, "");
        String key = "";
        int off = 0;
        int n = key.length();
        int len = 24;
        int on = -1;

        while (n > 0) {
            ++on;
            char[] ckey = key.substring(on, on + len).toCharArray();

            for (int j = 0; j < ckey.length; j++) {
                int i;
                switch (j % 7) {
                    case 0:
                        i = 17;
                        break;

                    case 1:
                        i = 58;
                        break;

                    case 2:
                        i = 24;
                        break;

                    case 3:
                        i = 95;
                        break;

                    case 4:
                        i = 72;
                        break;

                    case 5:
                        i = 103;
                        break;

                    default:
                        i = 66;
                        break;
                }
                ckey[j] ^= 55 ^ i;
            }

            // Each decoded segment fills the next slot in order.
            strings[off++] = new String(ckey).intern();
            on += len;

            if (on >= n) break;

            len = key.charAt(on);
        }

        messages = strings;
    }
}
