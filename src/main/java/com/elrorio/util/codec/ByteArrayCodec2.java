/*
 * Frames byte arrays as a 4-byte length prefix followed by the raw bytes. The prefix order is
 * chosen by a PrimitiveCodec, fixed to BigEndianCodec.INSTANCE, or written little-endian by
 * IntegerCodec. Every write overload funnels into one of two range writers, and every read funnels
 * into readBytes once the prefix is decoded, so a reader must use the same prefix order as the
 * writer. Instances fix the order at construction and serve the Codec interface.
 */
package com.elrorio.util.codec;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.PrimitiveCodec;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec2 implements Codec<byte[]> {

    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The prefix holds len, not bytes.length, so writing a sub-range yields a record whose decoded
     * array has exactly len bytes.
     */
    public static void writeWithOrder(byte[] bytes, int off, int len, PrimitiveCodec byteOrder, OutputStream stream) throws IOException {
        IntegerCodec.writeWithOrder(len, byteOrder, stream);
        stream.write(bytes, off, len);
    }

    public static void writeWithOrder(byte[] bytes, PrimitiveCodec byteOrder, OutputStream stream) throws IOException {
        writeWithOrder(bytes, 0, bytes.length, byteOrder, stream);
    }

    public static void writeRange(byte[] bytes, int off, int len, OutputStream stream) throws IOException {
        writeWithOrder(bytes, off, len, BigEndianCodec.INSTANCE, stream);
    }

    public static void writeAll(byte[] bytes, OutputStream stream) throws IOException {
        writeRange(bytes, 0, bytes.length, stream);
    }

    /**
     * Example: len 5 gives the prefix bytes 05 00 00 00 before the data.
     */
    public static void writeWithLittleEndianLength(byte[] bytes, int off, int len, OutputStream stream) throws IOException {
        IntegerCodec.writeLittleEndian(len, stream);
        stream.write(bytes, off, len);
    }

    public static void writeWithLittleEndianLength(byte[] bytes, OutputStream stream) throws IOException {
        writeWithLittleEndianLength(bytes, 0, bytes.length, stream);
    }

    public static byte[] readWithOrder(PrimitiveCodec byteOrder, InputStream stream) throws IOException {
        return readBytes(IntegerCodec.readWithOrder(byteOrder, stream), stream);
    }

    public static byte[] readAll(InputStream stream) throws IOException {
        return readWithOrder(BigEndianCodec.INSTANCE, stream);
    }

    public static byte[] readWithLittleEndianLength(InputStream stream) throws IOException {
        return readBytes(IntegerCodec.readLittleEndian(stream), stream);
    }

    /**
     * Negative lengths, as from a corrupt prefix, are rejected before any allocation. Lengths up
     * to READ_CHUNK_SIZE are read into one exact array. Longer ones are gathered chunk by chunk,
     * so memory grows with the bytes actually received rather than with the declared length.
     */
    private static byte[] readBytes(int length, InputStream stream) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid byte array length: " + length);
        }
        if (length <= READ_CHUNK_SIZE) {
            return StreamUtils.readFully(new byte[length], stream);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, READ_CHUNK_SIZE);
            // readFully is given the whole chunk array, so the last chunk is shrunk to n to keep
            // it from consuming bytes past the record; for length 20000 the reads are 8192, 8192
            // and 3616.
            if (n < chunk.length) {
                chunk = new byte[n];
            }
            StreamUtils.readFully(chunk, stream);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Order used for the length prefix by write and read; it isn't null-checked in the
     * constructor.
     */
    private final PrimitiveCodec byteOrder;

    public ByteArrayCodec2(PrimitiveCodec byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    public void write(byte[] object, OutputStream stream) throws IOException {
        writeWithOrder(object, byteOrder, stream);
    }

    @Override
    public byte[] read(InputStream stream) throws IOException {
        return readWithOrder(byteOrder, stream);
    }
}
