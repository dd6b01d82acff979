/*
 * Converts single chunks to and from their wire form: a hex size line with optional ";"-separated
 * extensions ending in CRLF, then the data and another CRLF. readValue parses the size line in
 * readHeader, reads exactly that many bytes in readData and consumes the CRLF that follows.
 * writeValue writes the same layout through writeHeader. A zero size marks the terminating chunk:
 * readValue returns null for it, and writeValue emits only its size line, so the caller handles
 * any trailers.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ChunkCodec {

    private static final byte[] CRLF = new byte[]{13, 10};
    private static final int HEX_RADIX = 16;
    private static final int READ_BLOCK_SIZE = 8192;

    public static Chunk readValue(InputStream in) throws IOException {
        ChunkCodec$Header header = readHeader(in);
        if (header == null || header.length == 0) {
            return null;
        }
        byte[] data = readData(in, header.length);
        skipCrlf(in);
        return new Chunk(data, 0, data.length, header.extensions);
    }

    private static byte[] readData(InputStream in, int length) throws IOException {
        // Lengths up to 8192 are read into one exactly-sized array. Larger ones are read in
        // 8192-byte blocks, so memory grows with the bytes actually received; 20000 arrives as
        // reads of at most 8192, 8192 and 3616. If the stream ends early, EOFException is thrown.
        if (length <= READ_BLOCK_SIZE) {
            return StreamUtils.readFully(new byte[length], in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_BLOCK_SIZE);
        byte[] block = new byte[READ_BLOCK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int count = in.read(block, 0, Math.min(remaining, block.length));
            if (count == -1) {
                throw new EOFException();
            }
            out.write(block, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    public static void writeValue(Chunk chunk, OutputStream out) throws IOException {
        writeHeader(chunk, out);
        // the terminating chunk is written without a trailing CRLF
        if (chunk.length <= 0) {
            return;
        }
        out.write(chunk.data, chunk.offset, chunk.length);
        out.write(CRLF);
    }

    private static ChunkCodec$Header readHeader(InputStream in) throws IOException {
        byte[] line = StreamUtils.readUntil(in, CRLF, false);
        if (line == null) {
            return null;
        }
        String headerStr = new String(line, StandardCharsets.US_ASCII);
        String[] headerArr = Strings.toArray(Strings.split(headerStr, ";", false));
        // The size is hex, so "1a;name=val" gives length 26 and extensions ["name=val"]. Non-hex
        // text, or a value beyond int range, makes parseInt throw NumberFormatException. A leading
        // minus passes parseInt and is rejected below.
        int length = Integer.parseInt(headerArr[0], HEX_RADIX);
        if (length < 0) {
            throw new IOException("Invalid chunk size: " + headerArr[0]);
        }
        String[] extensions = headerArr.length > 1 ? ArrayUtils.copy(headerArr, 1, new String[headerArr.length - 1]) : new String[0];
        return new ChunkCodec$Header(length, extensions, null);
    }

    private static void writeHeader(Chunk chunk, OutputStream out) throws IOException {
        // Radix 16 gives unpadded lowercase hex, so length 255 with extensions a and b writes
        // "ff;a;b".
        StringBuilder builder = new StringBuilder(Integer.toString(chunk.length, HEX_RADIX));
        for (String extension : chunk.extensions) {
            builder.append(';').append(extension);
        }
        out.write(builder.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(CRLF);
    }

    private static void skipCrlf(InputStream in) throws IOException {
        for (int i = 0; i < CRLF.length; ++i) {
            StreamUtils.readByte(in);
        }
    }

    private ChunkCodec() {
    }
}
