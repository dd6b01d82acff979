/*
 * Reads and writes 32-bit unsigned integers through IntegerCodec's big-endian methods, with long
 * overloads that widen or narrow across Java's signed int.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.IntegerCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint32Codec {

    public static int readValue(InputStream in) throws IOException {
        return IntegerCodec.readBigEndian(in);
    }

    public static long readLongValue(InputStream in) throws IOException {
        // Masking undoes sign extension: an int of -1 becomes 4294967295.
        return readValue(in) & 0xffffffffL;
    }

    public static void writeValue(int value, OutputStream out) throws IOException {
        IntegerCodec.writeBigEndian(value, out);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        // The cast keeps only the low 32 bits, so 4294967296 is written as 0.
        writeValue((int) value, out);
    }

    private Uint32Codec() {
    }
}
