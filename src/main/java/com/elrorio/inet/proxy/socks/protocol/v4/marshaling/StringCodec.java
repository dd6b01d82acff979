/*
 * Writes a string as its charset-encoded bytes followed by one zero byte, and reads one back by
 * passing the one-byte zero terminator to StreamUtils.readUntil and decoding the returned bytes;
 * callers must use the same charset on both sides.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringCodec {

    private static final byte[] terminator = new byte[] { 0 };

    public static void writeValue(String value, Charset charset, OutputStream os) throws IOException {
        os.write(value.getBytes(charset));
        os.write(0);
    }

    public static String readValue(Charset charset, InputStream is)
        throws IOException {
        byte[] bytes = StreamUtils.readUntil(is, terminator, false);
        return new String(bytes, charset);
    }

    private StringCodec() {
    }
}
