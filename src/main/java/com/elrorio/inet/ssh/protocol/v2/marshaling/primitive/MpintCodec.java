/*
 * Converts BigInteger values to and from byte blocks handled by ByteArrayCodec2, using Java's
 * signed big-endian byte form; how zero is written depends on StringCodec's shared table.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.ByteArrayCodec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class MpintCodec {

    private final static byte[] emptyBytes = new byte[0];

    public static BigInteger readValue(InputStream in) throws IOException {
        byte[] bytes = ByteArrayCodec2.readAll(in);
        if (bytes.length > 0) {
            // Bytes are read as two's complement, so {0xFF} gives -1 and {0x00, 0x80} gives 128.
            return new BigInteger(bytes);
        } else {
            return new BigInteger("0");
        }
    }

    public static void writeValue(BigInteger value, OutputStream out) throws IOException {
        byte[] bytes;
        // Zero is written as an empty block only while the table is unset; otherwise toByteArray
        // yields the single byte 0.
        if (StringCodec.getSharedStrings() == null && value.compareTo(BigInteger.ZERO) == 0) {
            bytes = emptyBytes;
        } else {
            bytes = value.toByteArray();
        }
        ByteArrayCodec2.writeAll(bytes, out);
    }

    private MpintCodec() {
    }
}
