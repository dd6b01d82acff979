package com.elrorio.util.codec;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.PrimitiveCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Short} codec which is capable of reading and writing shorts from an underlying source.
 * <p/>
 */
public class ShortFormat implements Codec<Short> {
    
    // fields

    private final PrimitiveCodec byteOrder;

    // public

    /**
     * Writes the specified short to the supplied OutputStream using
     * the supplied byte order codec.
     *
     * @param value short to write
     * @param byteOrder codec used for encoding/decoding byte data
     * @param out        the OutputStream to write the short to
     * @throws IOException if an I/O error occurs
     */
    public static void writeShortOrdered(short value, PrimitiveCodec byteOrder, OutputStream out) throws IOException {
        out.write(byteOrder.writeShort(value, new byte[2], 0));
    }

    /**
     * Writes the specified short to the supplied OutputStream using
     * network byte order (high-byte first).
     *
     * @param value short to write
     * @param out        the OutputStream to write the short to
     * @throws IOException if an I/O error occurs
     */
    public static void writeShort(short value, OutputStream out) throws IOException {
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * Writes the specified short to the supplied OutputStream using
     * reversed network byte order (high-byte last).
     *
     * @param value short to write
     * @param out        the OutputStream to write the short to
     * @throws IOException if an I/O error occurs
     */
    public static void writeShortLittleEndian(short value, OutputStream out) throws IOException {
        out.write(value);
        out.write(value >>> 8);
    }

    /**
     * Reads a short from the supplied InputStream using the supplied byte order codec.
     *
     * @param byteOrder codec used for encoding/decoding byte data
     * @param in    the InputStream to read from
     * @return the short read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static short readShortOrdered(PrimitiveCodec byteOrder, InputStream in) throws IOException {
        return byteOrder.readShort(StreamUtils.readFully(new byte[2], in), 0);
    }

    /**
     * Reads a short from the supplied InputStream in network byte order (high-byte first).
     *
     * @param in the InputStream to read from
     * @return the short read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static short readShort(InputStream in) throws IOException {
        return (short) ((StreamUtils.readByte(in) << 8) | StreamUtils.readByte(in));
    }

    /**
     * Reads a short from the supplied InputStream in reversed network byte order (high-byte last).
     *
     * @param in the InputStream to read from
     * @return the short read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static short readShortLittleEndian(InputStream in) throws IOException {
        return (short) (StreamUtils.readByte(in) | (StreamUtils.readByte(in) << 8));
    }

    // ctor
    public ShortFormat(PrimitiveCodec byteOrder) {
        this.byteOrder = byteOrder;
    }

    // public
    @Override
    public void write(Short value, OutputStream out) throws IOException {
        ShortFormat.writeShortOrdered(value, byteOrder, out);
    }

    @Override
    public Short read(InputStream in) throws IOException {
        return ShortFormat.readShortOrdered(byteOrder, in);
    }

}
