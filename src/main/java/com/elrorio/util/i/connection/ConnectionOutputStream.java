/*
 * Presents the write side of a ReadableByteConnection as an OutputStream, passing single-byte
 * writes, array writes and flushes straight through.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class ConnectionOutputStream extends OutputStream {

    private final ReadableByteConnection connection;

    public ConnectionOutputStream(ReadableByteConnection connection) {
        Preconditions.checkNotNull(connection);
        this.connection = connection;
    }

    @Override
    public void write(int b) throws IOException {
        // The byte cast keeps only the low eight bits of the int, so 0x1FF is written as 0xFF.
        connection.write((byte) b);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        connection.write(bytes, offset, length);
    }

    @Override
    public void flush() throws IOException {
        connection.flush();
    }

}
