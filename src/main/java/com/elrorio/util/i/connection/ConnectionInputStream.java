/*
 * Presents a ReadableByteConnection as an InputStream. available and both read forms pass straight
 * through, so end-of-data and blocking behave as the connection's own do; over a
 * BufferedByteConnection, available is always 0.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class ConnectionInputStream extends InputStream {

    private final ReadableByteConnection connection;

    public ConnectionInputStream(ReadableByteConnection connection) {
        Preconditions.checkNotNull(connection);
        this.connection = connection;
    }

    @Override
    public int available() throws IOException {
        return connection.availableBytes();
    }

    @Override
    public int read() throws IOException {
        return connection.read();
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        return connection.read(bytes, offset, length);
    }

}
