/*
 * Encodes strings as length-prefixed records by converting them with a Charset and handing the
 * bytes to ByteArrayCodec2, so the prefix counts encoded bytes, not characters. Writer and reader
 * must use the same pair, order-parameterised, big-endian or little-endian, because the prefix is
 * the only framing. Instances hold an order and a charset for the Codec interface.
 */
package com.elrorio.util.codec;

import com.elrorio.util.PrimitiveCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringCodec3 implements Codec<String> {
    
    public static void writeWithOrder(String s, PrimitiveCodec byteOrder, Charset charset, OutputStream stream) throws IOException {
        ByteArrayCodec2.writeWithOrder(s.getBytes(charset), byteOrder, stream);
    }
    
    /**
     * Example: "hé" in UTF-8 encodes to 3 bytes, so the prefix is 00 00 00 03, followed by those
     * bytes.
     */
    public static void writeString(String s, Charset charset, OutputStream stream) throws IOException {
        ByteArrayCodec2.writeAll(s.getBytes(charset), stream);
    }
    
    public static void writeLittleEndianString(String s, Charset charset, OutputStream stream) throws IOException {
        ByteArrayCodec2.writeWithLittleEndianLength(s.getBytes(charset), stream);
    }
    
    /**
     * new String replaces malformed byte sequences with the charset's replacement rather than
     * throwing.
     */
    public static String readWithOrder(PrimitiveCodec byteOrder, Charset charset, InputStream stream) throws IOException {
        return new String(ByteArrayCodec2.readWithOrder(byteOrder, stream), charset);
    }
    
    public static String readString(Charset charset, InputStream stream) throws IOException {
        return new String(ByteArrayCodec2.readAll(stream), charset);
    }
    
    public static String readLittleEndianString(Charset charset, InputStream stream) throws IOException {
        return new String(ByteArrayCodec2.readWithLittleEndianLength(stream), charset);
    }

    /**
     * Neither field is null-checked in the constructor.
     */
    private final PrimitiveCodec byteOrder;
    private final Charset charset;

    public StringCodec3(PrimitiveCodec byteOrder, Charset charset) {
        this.byteOrder = byteOrder;
        this.charset = charset;
    }

    @Override
    public void write(String object, OutputStream stream) throws IOException {
        writeWithOrder(object, byteOrder, charset, stream);
    }

    @Override
    public String read(InputStream stream) throws IOException {
        return readWithOrder(byteOrder, charset, stream);
    }
}
