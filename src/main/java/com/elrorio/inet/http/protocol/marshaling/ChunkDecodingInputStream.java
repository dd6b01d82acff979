/*
 * Decodes a chunked body on demand. Each read first calls fill, which, once the buffer is drained,
 * loads the next chunk's bytes from ChunkCodec into the buffer. At the terminating chunk, fill
 * reads the trailer headers, appends them to the caller's Headers and sets finished, after which
 * reads only drain what remains.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;

import java.io.IOException;
import java.io.InputStream;

public class ChunkDecodingInputStream extends InputStream {

    private final InputStream source;
    private final Headers trailers;
    private final ArrayInputStream buffer;

    private boolean finished;

    public ChunkDecodingInputStream(InputStream source, Headers trailers) {
        Preconditions.checkNotNull(source);
        this.source = source;
        Preconditions.checkNotNull(trailers);
        this.trailers = trailers;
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

    /**
     * A new chunk is loaded only when the buffer is empty, so bytes from two chunks are never
     * mixed. Trailers appear in the supplied Headers only after the body has been read through to
     * its terminating chunk.
     */
    private void fill() throws IOException {
        if (buffer.available() > 0) {
            return;
        }
        if (finished) {
            return;
        }
        Chunk chunk = ChunkCodec.readValue(source);
        if (chunk != null) {
            buffer.reset(chunk.data, chunk.offset, chunk.length);
            return;
        }
        Header[] trailerContents = HeadersCodec.readValue(source);
        for (int i = 0, l = trailerContents.length; i < l; ++i) {
            trailers.add(trailerContents[i]);
        }
        finished = true;
    }
}
