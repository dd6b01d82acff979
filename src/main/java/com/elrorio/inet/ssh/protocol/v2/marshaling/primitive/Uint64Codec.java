/*
 * Reads and writes 64-bit integers through LongCodec's big-endian methods; values of 2^63 or more
 * show up as negative longs.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.LongCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint64Codec {

    public static long readValue(InputStream in) throws IOException {
        return LongCodec.readBigEndian(in);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        LongCodec.writeBigEndian(value, out);
    }

    private Uint64Codec() {
    }
}
