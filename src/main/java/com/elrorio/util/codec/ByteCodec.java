/*
 * Reads and writes one byte per value, and its static writeByte and readByte are also called
 * directly by ByteArrayCodec for its length prefix. It also keeps a static, replaceable String
 * array behind a setter and getter.
 */
package com.elrorio.util.codec;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec implements Codec<Byte> {

    private static String[] strings;

    @Override
    public void write(Byte value, OutputStream out) throws IOException {
        // Unboxing means a null Byte throws NullPointerException here.
        writeByte(value, out);
    }

    public static void writeByte(byte b, OutputStream out) throws IOException {
        out.write(b);
    }

    @Override
    public Byte read(InputStream in) throws IOException {
        return readByte(in);
    }

    public static byte readByte(InputStream in) throws IOException {
        // The int from StreamUtils is narrowed to a signed byte, so callers that need 0..255 must
        // mask with 0xff, as ByteArrayCodec does.
        return (byte) StreamUtils.readByte(in);
    }

    public static void setStrings(String[] aStrings) {
        strings = aStrings;
    }

    public static String[] getStrings() {
        return strings;
    }

    static {
        if(getStrings() != null){
            setStrings(new String[3]);
        }
    }
}
