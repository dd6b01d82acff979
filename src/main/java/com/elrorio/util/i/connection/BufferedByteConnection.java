/*
 * Adapts a push-style ByteConnection into a pull-style readable one. Bytes delivered through
 * onData are queued in a PipeBuffer and later taken out by the read methods, while writes and
 * flushes go straight to the wrapped connection. End, error and close events close the buffer so
 * readers see end of data, and timeouts are ignored. create registers the new instance as the
 * connection's listener, which the protected constructor alone does not do.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.stream.PipeBuffer;

import java.io.IOException;
import java.util.Map;

public class BufferedByteConnection implements ReadableByteConnection, ByteConnectionListener {

    private final ByteConnection connection;
    private final PipeBuffer buffer;
    /**
     * Scratch one-byte array reused by every single-byte read call.
     */
    private final byte[] singleByte;

    public static BufferedByteConnection create(ByteConnection connection) throws Connection$ConnectionException {
        BufferedByteConnection buffered = new BufferedByteConnection(connection);
        connection.setListener(buffered);
        return buffered;
    }

    protected BufferedByteConnection(ByteConnection connection) {
        Preconditions.checkNotNull(connection);

        this.connection = connection;
        this.buffer = new PipeBuffer();

        singleByte = new byte[1];
    }

    @Override
    public long creationTime() {
        return connection.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return connection.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return connection.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return connection.attributes();
    }

    @Override
    public boolean closed() {
        return connection.closed();
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public int read() throws Connection$ConnectionException {
        int read;
        // retry until the buffer delivers a byte or reports the end
        while ((read = read(singleByte, 0, 1)) == 0) {
        }

        return read == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws Connection$ConnectionException {
        // Any failure from the buffer is rewrapped as a ConnectionException, with the original as
        // its cause.
        try {
            return buffer.read(bytes, offset, length);
        } catch (Exception e) {
            throw new Connection$ConnectionException(e);
        }
    }

    @Override
    public int availableBytes() {
        return 0;
    }

    @Override
    public void write(byte value) throws Connection$ConnectionException {
        connection.write(value);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws Connection$ConnectionException {
        connection.write(bytes, offset, length);
    }

    @Override
    public void flush() throws Connection$ConnectionException {
        connection.flush();
    }

    @Override
    public void onData(ByteConnection source, byte[] bytes, int offset, int length) {
        try {
            buffer.write(bytes, offset, length);
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onEnd(ByteConnection source) {
        buffer.close();
    }

    @Override
    public void onError(ByteConnection source, Throwable error) {
        buffer.close();
    }

    @Override
    public void onClose(ByteConnection source) {
        buffer.close();
    }

    @Override
    public void onTimeout(ByteConnection source) {
    }

}
