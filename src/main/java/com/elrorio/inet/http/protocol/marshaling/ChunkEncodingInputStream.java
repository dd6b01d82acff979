/*
 * Produces a chunked body from a plain stream on demand. When its buffer is drained, fill reads up
 * to chunkSize bytes from the source, encodes them as one chunk into chunkOutput and points the
 * buffer at that output. When the source ends, fill emits the zero-size chunk and then the encoded
 * trailers, and sets done.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.io.InputStream;

public class ChunkEncodingInputStream extends InputStream {

    private final InputStream source;
    private final byte[] chunkBytes;
    private final Headers trailers;
    private final ByteQueue chunkOutput;
    private final ArrayInputStream buffer;

    private boolean done;

    public ChunkEncodingInputStream(InputStream source, int chunkSize, Headers trailers) {
        Preconditions.checkNotNull(source);
        this.source = source;
        // chunkSize sets the scratch array's length, so each chunk carries at most that many
        // bytes, however much the source has available.
        Preconditions.checkMinimum(chunkSize, 0L, string);
        this.chunkBytes = new byte[chunkSize];
        Preconditions.checkNotNull(trailers);
        this.trailers = trailers;
        this.chunkOutput = new ByteQueue();
        this.buffer = ArrayInputStream.empty();
    }

    @Override
    public int read() throws IOException {
        fill();
        return buffer.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        fill();
        return buffer.read(b, off, len);
    }

    private void fill() throws IOException {
        // chunkOutput is cleared only after the buffer is fully read, because the buffer reads
        // straight from the queue's array.
        if (buffer.available() > 0) {
            return;
        }
        if (done) {
            return;
        }
        chunkOutput.clear();
        int count = source.read(chunkBytes);
        if (count != -1) {
            // The Chunk wraps the reused chunkBytes, and writeValue copies them into chunkOutput
            // before the next read overwrites them. A 100-byte read yields "64", CRLF, the 100
            // bytes and CRLF, 106 bytes in all.
            ChunkCodec.writeValue(new Chunk(chunkBytes, 0, count), chunkOutput);
            buffer.reset(chunkOutput.array(), 0, chunkOutput.size());
            return;
        }
        count = 0;
        // count is 0, so the terminating chunk has no extensions and writes just "0" and CRLF.
        ChunkCodec.writeValue(Chunk.empty(new String[count]), chunkOutput);
        buffer.reset(chunkOutput.array(), 0, chunkOutput.size());
        HeadersCodec.writeValue(trailers.toArray(), chunkOutput);
        // This reset replaces the one above and covers both the terminating chunk and the trailers
        // queued after it.
        buffer.reset(chunkOutput.array(), 0, chunkOutput.size());
        done = true;
    }

    private static final String string;

    // decodes the packed literal used as the chunk size check message
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (92 ^ mask));
        }
        string = new String(chars).intern();
    }
}
