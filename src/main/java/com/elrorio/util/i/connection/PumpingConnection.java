/*
 * Turns a blocking byte connection into a push-style one. setListener submits this object to the
 * executor, and run then reads into one reused buffer and hands each chunk to the listener. The
 * loop ends on close, on end of stream, or when any exception escapes a read or a callback. Such
 * an exception goes to onError unless the connection is already closed. Writes and flushes pass
 * straight through, and close closes the wrapped connection and then notifies the listener.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class PumpingConnection implements ByteConnection, Runnable {

    /**
     * Return value of read that pump treats as end of stream.
     */
    private static final int NONE = -1;

    private final ReadableByteConnection connection;
    private final ExecutorService executor;
    /**
     * One buffer is reused for every read and passed to onData with offset 0, so a listener must
     * copy any bytes it needs after onData returns.
     */
    private final byte[] buffer;
    private final AtomicBoolean closed;
    /**
     * Set by a read of NONE or by Connection$EOFException; run stops looping once it is true.
     */
    private final AtomicBoolean eof;

    /**
     * Stays null until setListener; close calls onClose only when a listener has been set.
     */
    private ByteConnectionListener listener;

    public PumpingConnection(ReadableByteConnection connection, ExecutorService executor, int bufferSize) {

        Preconditions.checkNotNull(connection);
        this.connection = connection;

        Preconditions.checkNotNull(executor);
        this.executor = executor;

        this.buffer = new byte[bufferSize];
        this.closed = new AtomicBoolean(false);
        this.eof = new AtomicBoolean(false);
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
        return closed.get();
    }

    @Override
    public void close() {
        if (!closed.getAndSet(true)) {
            connection.close();
            if (listener != null) {
                listener.onClose(this);
            }
        }
    }

    @Override
    public void setListener(ByteConnectionListener listener) throws Connection$ConnectionException {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        // Pumping starts only here, so no bytes are read before a listener exists to receive them.
        executor.submit(this);
    }

    @Override
    public void write(byte[] message, int offset, int len) throws Connection$ConnectionException {
        connection.write(message, offset, len);
    }

    @Override
    public void write(byte message) throws Connection$ConnectionException {
        connection.write(message);
    }

    @Override
    public void flush() throws Connection$ConnectionException {
        connection.flush();
    }

    @Override
    public void run() {
        // Reads until closed or end of stream; the first failure ends the loop
        try {
            for (;;) {
                // Both flags are checked only between reads, so a close takes effect once the
                // current blocking read returns or fails.
                if (closed.get() || eof.get()) {
                    break;
                }
                pump();
            }
        } catch (Throwable error) {
            reportError(error);
        }
    }

    public ReadableByteConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return connection.toString();
    }

    protected void pump() throws Exception {
        try {
            // For example, with a 4096-byte buffer and a read that returns 100, onData receives
            // offset 0 and length 100.
            int bytesRead = connection.read(buffer, 0, buffer.length);
            if (bytesRead == NONE) {
                eof.set(true);
                listener.onEnd(this);
            } else {
                listener.onData(this, buffer, 0, bytesRead);
            }
        } catch (Connection$ReadTimeoutException e) {
            // A timeout that arrives after close is dropped; otherwise the listener gets onTimeout
            // and the loop goes on reading.
            if (closed.get()) {
                return;
            }
            listener.onTimeout(this);
        } catch (Connection$EOFException e) {
            // An end of stream seen after close is dropped without onEnd; otherwise it ends the
            // loop just as a NONE result does.
            if (closed.get()) {
                return;
            }
            eof.set(true);
            listener.onEnd(this);
        }
    }

    protected void reportError(Throwable error) {
        // Errors raised after close are dropped, so shutting down through close never reaches
        // onError.
        if (closed.get()) {
            return;
        }
        listener.onError(this, error);
    }

}
