/*
 * Encodes a long as exactly eight bytes and leaves the byte order to a PrimitiveCodec; the big-
 * and little-endian helpers pass BigEndianCodec.INSTANCE or LittleEndian.INSTANCE. Writing fills a
 * fresh 8-byte array through writeLong and writes the array that call returns. Reading first fills
 * eight bytes, then decodes them with readLong at offset 0.
 */
package com.elrorio.util.codec;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.LittleEndian;
import com.elrorio.util.PrimitiveCodec;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongCodec implements Codec<Long> {
    
    /**
     * Example under big-endian order: 1L is written as seven zero bytes followed by 01.
     */
    public static void writeWithOrder(long l, PrimitiveCodec byteOrder, OutputStream stream) throws IOException {
        stream.write(byteOrder.writeLong(l, new byte[8], 0));
    }
    
    public static void writeBigEndian(long l, OutputStream stream) throws IOException {
        writeWithOrder(l, BigEndianCodec.INSTANCE, stream);
    }
    
    public static void writeLittleEndian(long l, OutputStream stream) throws IOException {
        writeWithOrder(l, LittleEndian.INSTANCE, stream);
    }
    
    public static long readWithOrder(PrimitiveCodec byteOrder, InputStream stream) throws IOException {
        return byteOrder.readLong(StreamUtils.readFully(new byte[8], stream), 0);
    }
    
    public static long readBigEndian(InputStream stream) throws IOException {
        return readWithOrder(BigEndianCodec.INSTANCE, stream);
    }
    
    public static long readLittleEndian(InputStream stream) throws IOException {
        return readWithOrder(LittleEndian.INSTANCE, stream);
    }

    /**
     * Order used by the Codec methods; write unboxes its Long, so a null argument throws before
     * anything is written.
     */
    private final PrimitiveCodec byteOrder;

    public LongCodec(PrimitiveCodec byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    public void write(Long object, OutputStream stream) throws IOException {
        writeWithOrder(object, byteOrder, stream);
    }

    @Override
    public Long read(InputStream stream) throws IOException {
        return readWithOrder(byteOrder, stream);
    }
}
