package com.elrorio.util.codec;

import com.elrorio.util.stream.Codec;
import com.elrorio.util.PrimitiveCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A {@link String} codec which is capable of reading and writing length-prefixed strings from an underlying source.
 * <p/>
 */
public class StringFormat implements Codec<String> {

    // fields
    private final PrimitiveCodec byteOrder;

    private final Charset charset;

    // public

    /**
     * Writes the specified string to the supplied OutputStream as a length-value pair
     * using the supplied byte order codec.
     *
     * @param value string to write
     * @param byteOrder codec used for encoding/decoding byte data
     * @param charset    charset used to encode strings
     * @param out        the OutputStream to write strings to
     * @throws IOException if an I/O error occurs
     */
    public static void writeStringOrdered(String value, PrimitiveCodec byteOrder, Charset charset, OutputStream out) throws IOException {
        ByteArrayFormat.writeOrdered(value.getBytes(charset), byteOrder, out);
    }

    /**
     * Writes the specified string to the supplied OutputStream as a length-value pair
     * using network byte order (high-byte first).
     *
     * @param value string to write
     * @param charset    charset used to encode strings
     * @param out        the OutputStream to write strings to
     * @throws IOException if an I/O error occurs
     */
    public static void writeString(String value, Charset charset, OutputStream out) throws IOException {
        ByteArrayFormat.writeBytes(value.getBytes(charset), out);
    }

    /**
     * Writes the specified string to the supplied OutputStream as a length-value pair
     * using reversed network byte order (high-byte last).
     *
     * @param value string to write
     * @param charset    charset used to encode strings
     * @param out        the OutputStream to write strings to
     * @throws IOException if an I/O error occurs
     */
    public static void writeStringLittleEndian(String value, Charset charset, OutputStream out) throws IOException {
        ByteArrayFormat.writeBytesLittleEndian(value.getBytes(charset), out);
    }

    /**
     * Reads a string from the supplied InputStream as a length-value pair
     * using the supplied byte order codec.
     *
     * @param byteOrder codec used for encoding/decoding byte data
     * @param charset    charset used to decode strings
     * @param in         the InputStream to read from
     * @return the string read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static String readStringOrdered(PrimitiveCodec byteOrder, Charset charset, InputStream in) throws IOException {
        return new String(ByteArrayFormat.readOrdered(byteOrder, in), charset);
    }

    /**
     * Reads a string from the supplied InputStream as a length-value pair
     * using network byte order (high-byte first).
     *
     * @param charset charset used to decode strings
     * @param in      the InputStream to read from
     * @return the string read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static String readString(Charset charset, InputStream in) throws IOException {
        return new String(ByteArrayFormat.readBytes(in), charset);
    }

    /**
     * Reads a string from the supplied InputStream as a length-value pair
     * using reversed network byte order (high-byte last).
     *
     * @param charset charset used to decode strings
     * @param in      the InputStream to read from
     * @return the string read from the input
     * @throws IOException  if an I/O error occurs
     */
    public static String readStringLittleEndian(Charset charset, InputStream in) throws IOException {
        return new String(ByteArrayFormat.readBytesLittleEndian(in), charset);
    }

    // ctor
    public StringFormat(PrimitiveCodec byteOrder, Charset charset) {
        this.byteOrder = byteOrder;
        this.charset = charset;
    }

    // public
    @Override
    public void write(String value, OutputStream out) throws IOException {
        writeStringOrdered(value, byteOrder, charset, out);
    }

    @Override
        public String read(InputStream in) throws IOException {
        return StringFormat.readStringOrdered(byteOrder, charset, in);
    }

}
