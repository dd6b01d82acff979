/*
 * Encodes an int as exactly four bytes, either through a PrimitiveCodec's writeInt and readInt or
 * with fixed shifts for big- and little-endian order. The shift versions rely on
 * OutputStream.write(int) keeping only the low eight bits, and on Java evaluating the operands of
 * | from left to right, so bytes are read in stream order. Instances hold one order for the Codec
 * interface.
 */
package com.elrorio.util.codec;

import com.elrorio.util.PrimitiveCodec;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntegerCodec implements Codec<Integer> {
    
    public static void writeWithOrder(int i, PrimitiveCodec byteOrder, OutputStream stream) throws IOException {
        stream.write(byteOrder.writeInt(i, new byte[4], 0));
    }
    
    public static void writeBigEndian(int i, OutputStream stream) throws IOException {
        // Example: 0x01020304 is written as 01 02 03 04, while writeLittleEndian writes 04 03 02
        // 01.
        stream.write(i >>> 24);
        stream.write(i >>> 16);
        stream.write(i >>> 8);
        stream.write(i);
    }
    
    public static void writeLittleEndian(int i, OutputStream stream) throws IOException {
        stream.write(i);
        stream.write(i >>> 8);
        stream.write(i >>> 16);
        stream.write(i >>> 24);
    }
    
    /**
     * All four bytes are read in full before decoding, so readInt always sees a complete value.
     */
    public static int readWithOrder(PrimitiveCodec byteOrder, InputStream stream) throws IOException {
        return byteOrder.readInt(StreamUtils.readFully(new byte[4], stream), 0);
    }
    
    public static int readBigEndian(InputStream stream) throws IOException {
        return (StreamUtils.readByte(stream) << 24) | (StreamUtils.readByte(stream) << 16)
                | (StreamUtils.readByte(stream) << 8) | StreamUtils.readByte(stream);
    }
    
    public static int readLittleEndian(InputStream stream) throws IOException {
        return StreamUtils.readByte(stream) | (StreamUtils.readByte(stream) << 8)
                | (StreamUtils.readByte(stream) << 16) | (StreamUtils.readByte(stream) << 24);
    }

    /**
     * Order used by write and read; write unboxes its Integer, so a null argument throws before
     * anything is written.
     */
    private final PrimitiveCodec byteOrder;

    public IntegerCodec(PrimitiveCodec byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    public void write(Integer object, OutputStream stream) throws IOException {
        writeWithOrder(object, byteOrder, stream);
    }

    @Override
    public Integer read(InputStream stream) throws IOException {
        return readWithOrder(byteOrder, stream);
    }
}
