package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes values in big-endian order and hands them on as bytes. {@link #toByteArray()} returns
 * what was written since its last call, so that a key derivation can write each block number
 * and hash it alone.
 */
class ByteArrayDataWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream output = new DataOutputStream(bytes);

    void writeInt(int value) throws IOException {
        output.writeInt(value);
    }

    byte[] toByteArray() {
        byte[] written = bytes.toByteArray();
        bytes.reset();
        return written;
    }
}
