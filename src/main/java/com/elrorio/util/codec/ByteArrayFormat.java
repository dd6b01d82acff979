package com.elrorio.util.codec;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.PrimitiveCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@code byte[]} codec which is capable of reading and writing length-prefixed byte arrays from an underlying
 * source.
 * <p/>
 */
public class ByteArrayFormat implements Codec<byte[]> {

    // fields

    private final PrimitiveCodec byteOrder;

    private static final String[] messages;

    static {
        String[] tmp = new String[2];
        java.util.Arrays.fill(tmp, "");
        String data = "";
        int off = data.length();
        char key = 24;
        for (int iter = -1, offset = 0, length = 16; off > 0; ) {
            char[] stringData = data.substring(++iter, iter + length).toCharArray();
            int i;
            for (i = -1; ++i < stringData.length; ) {
                int mask;
                int mod = i % 7;
                switch (mod) {
                    case 0:
                        mask = 0x45;
                        break;
                    case 1:
                        mask = 0x14;
                        break;
                    case 2:
                        mask = 0x34;
                        break;
                    case 3:
                        mask = 0x47;
                        break;
                    case 4:
                        mask = 0x34;
                        break;
                    case 5:
                        mask = 0x17;
                        break;
                    default:
                        mask = 0x4c;
                        break;
                }
                stringData[i] ^= key ^ mask;
            }
            tmp[offset++] = new String(stringData).intern();
            if ((iter += length) >= off) break;
            length = data.charAt(iter);
        }
        messages = tmp;
    }

    // public
    
    /**
     * Writes the specified byte array to the supplied OutputStream as a length-value pair
     * using the supplied byte order codec.
     *
     * @param bytes byte array to write
     * @param out   the OutputStream to write bytes to
     * @throws IOException if an I/O error occurs
     */
    public static void writeOrdered(byte[] bytes, PrimitiveCodec byteOrder, OutputStream out) throws IOException {
        writeOrderedSlice(bytes, 0, bytes.length, byteOrder, out);
    }

    /**
     * Writes the specified byte array to the supplied OutputStream as a length-value pair
     * using network byte order (high-byte first).
     *
     * @param bytes byte array to write
     * @param out   the OutputStream to write bytes to
     * @throws IOException if an I/O error occurs
     */
    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        writeSlice(bytes, 0, bytes.length, out);
    }

    /**
     * Writes the specified byte array to the supplied OutputStream as a length-value pair
     * using reversed network byte order (high-byte last).
     *
     * @param bytes byte array to write
     * @param out   the OutputStream to write bytes to
     * @throws IOException if an I/O error occurs
     */
    public static void writeBytesLittleEndian(byte[] bytes, OutputStream out) throws IOException {
        writeSliceLittleEndian(bytes, 0, bytes.length, out);
    }

    /**
     * Writes the specified byte array length-value pair to the supplied OutputStream using the supplied
     * byte order codec.
     *
     * @param data byte array to write
     * @param offset the starting offset within the byte array to write, inclusive
     * @param length length of the byte array to write
     * @param byteOrder codec used for encoding/decoding byte data
     * @param out   the OutputStream to write bytes to
     * @throws IOException if an I/O error occurs
     */
    public static void writeOrderedSlice(byte[] data, int offset, int length, PrimitiveCodec byteOrder, OutputStream out) throws IOException {
        Preconditions.checkUpperBound(length, 65535L, messages[0]);

        ShortFormat.writeShortOrdered((short) length, byteOrder, out);
        out.write(data, offset, length);
    }

    /**
     * Writes the specified byte array length-value pair to the supplied OutputStream using network
     * byte order (high-byte first).
     *
     * @param data byte array to write
     * @param offset the starting offset within the byte array to write, inclusive
     * @param length length of the byte array to write
     * @param out   the OutputStream to write bytes to
     * @throws IOException if an I/O error occurs
     */
    public static void writeSlice(byte[] data, int offset, int length, OutputStream out) throws IOException {
        Preconditions.checkUpperBound(length, 65535L, messages[0]);
        ShortFormat.writeShort((short) length, out);
        out.write(data, offset, length);
    }

    /**
     * Writes the specified byte array length-value pair to the supplied OutputStream using reversed
     * network byte order (high-byte last).
     *
     * @param data byte array to write
     * @param offset the starting offset within the byte array to write, inclusive
     * @param length length of the byte array to write
     * @param out   the OutputStream to write bytes to
     * @throws IOException if an I/O error occurs
     */
    public static void writeSliceLittleEndian(byte[] data, int offset, int length, OutputStream out) throws IOException {
        Preconditions.checkUpperBound(length, 65535L, messages[1]);
        ShortFormat.writeShortLittleEndian((short) length, out);
        out.write(data, offset, length);
    }

    /**
     * Reads a byte array from the supplied InputStream as a length-value pair
     * using the supplied byte order codec.
     *
     * @param byteOrder codec used for encoding/decoding byte data
     * @param in    the InputStream to read from
     * @return the byte array read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static byte[] readOrdered(PrimitiveCodec byteOrder, InputStream in) throws IOException {
        byte[] bytes = new byte[
                (ShortFormat.readShortOrdered(byteOrder, in) & 0xFFFF)];
        return StreamUtils.readFully(bytes, in);
    }

    /**
     * Reads a byte array from the supplied InputStream as a length-value pair
     * using network byte order (high-byte first).
     *
     * @param in the InputStream to read from
     * @return the byte array read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        byte[] bytes = new byte[
                (ShortFormat.readShort(in) & 0xFFFF)];
        return StreamUtils.readFully(bytes, in);
    }

    /**
     * Reads a byte array from the supplied InputStream as a length-value pair
     * using reversed network byte order (high-byte last).
     *
     * @param in the InputStream to read from
     * @return the byte array read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static byte[] readBytesLittleEndian(InputStream in) throws IOException {
        byte[] bytes = new byte[
                (ShortFormat.readShortLittleEndian(in) & 0xFFFF)];
        return StreamUtils.readFully(bytes, in);
    }

    // ctor
    public ByteArrayFormat(PrimitiveCodec byteOrder) {
        this.byteOrder = byteOrder;
    }

    // public
    @Override
    public void write(byte[] value, OutputStream out) throws IOException {
        ByteArrayFormat.writeOrdered(value, byteOrder, out);
    }

    @Override
    public byte[] read(InputStream in) throws IOException {
        return ByteArrayFormat.readOrdered(byteOrder, in);
    }
}
