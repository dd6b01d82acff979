/*
 * Stores a String as its bytes in one fixed charset, written through ByteArrayCodec with a
 * one-byte length prefix, and reads it back by taking that array and decoding it with the same
 * charset.
 */
package com.elrorio.util.codec;

import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringCodec2 implements Codec<String> {

    private final Charset charset;

    /**
     * The charset must not be null; reads and writes both use it, so both ends must agree on it.
     */
    public StringCodec2(Charset aCharset) {
        Preconditions.checkNotNull(aCharset);
        charset = aCharset;
    }

    @Override
    public void write(String s, OutputStream out) throws IOException {
        writeString(s, charset, out);
    }

    @Override
    public String read(InputStream in) throws IOException {
        return readString(charset, in);
    }

    public static void writeString(String s, Charset charset, OutputStream out) throws IOException {
        // The 255 limit counts encoded bytes, not characters: in UTF-8, 100 three-byte characters
        // make 300 bytes and fail ByteArrayCodec's length check.
        byte[] bytes = s.getBytes(charset);
        ByteArrayCodec.writeBytes(bytes, out);
    }

    public static String readString(Charset charset, InputStream in) throws IOException {
        byte[] bytes = ByteArrayCodec.readBytes(in);
        return new String(bytes, charset);
    }
}
