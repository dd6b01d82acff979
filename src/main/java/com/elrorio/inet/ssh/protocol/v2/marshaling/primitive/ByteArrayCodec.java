/*
 * Moves raw byte runs with no length prefix: reading fills a new array of a caller-given size from
 * the stream, and writing sends all of an array, or a slice of it, straight to the stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec {

    public static byte[] readValue(int size, InputStream in) throws IOException {
        // A negative size throws NegativeArraySizeException here, before any byte is read.
        byte[] value = new byte[size];
        StreamUtils.readFully(value, in);
        return value;
    }

    public static void writeValue(byte[] value, int offset, int length, OutputStream out) throws IOException {
        out.write(value, offset, length);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        out.write(value);
    }

    private ByteArrayCodec() {
    }
}
