/*
 * Turns a byte connection into a message connection by running a codec over stream adapters built
 * around it. read decodes one message from the input adapter and maps stream failures onto the
 * connection exception types. write encodes one message and then flushes it. Address, attribute
 * and creation-time queries go straight to the wrapped connection, but the closed flag is kept
 * here. close shuts the wrapped connection at most once.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.stream.Codec;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CodecMessageConnection<M> implements ReadableMessageConnection<M>, CodecConnection<M> {

    private final ReadableByteConnection connection;
    private final InputStream input;
    private final OutputStream output;
    /**
     * Set by the first close; closed() reports this flag, not the wrapped connection's own state.
     */
    private final AtomicBoolean closed;

    /**
     * Not final so setCodec can replace it; each read or write uses whichever codec the field
     * holds when that call starts.
     */
    private Codec<M> codec;

    public CodecMessageConnection(ReadableByteConnection connection, Codec<M> codec) {

        Preconditions.checkNotNull(connection);
        this.connection = connection;

        Preconditions.checkNotNull(codec);
        this.codec = codec;

        // Both adapters wrap the same connection and are created once, for the whole life of this
        // object.
        this.input = new ConnectionInputStream(connection);
        this.output = new ConnectionOutputStream(connection);
        this.closed = new AtomicBoolean(false);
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
        // getAndSet lets only the first caller through, even across threads, so repeated close
        // calls close the wrapped connection just once.
        if (!closed.getAndSet(true)) {
            connection.close();
        }
    }

    @Override
    public M read() throws Connection$ConnectionException {
        try {
            return codec.read(input);
        } catch (InterruptedIOException e) {
            throw new Connection$ReadTimeoutException(e);
        } catch (EOFException e) {
            throw new Connection$EOFException();
        } catch (Exception e) {
            // Any other failure, checked or not, is passed to wrap with its cause.
            throw Connection$ConnectionException.wrap(e);
        }
    }

    @Override
    public void write(M message) throws Connection$ConnectionException {
        try {
            codec.write(message, output);
            // Flushing after each message makes sure the encoded bytes have been pushed toward the
            // connection before write returns.
            output.flush();
        } catch (Exception e) {
            // Failures from encoding and from flushing both become a WriteException that keeps the
            // cause.
            throw new Connection$WriteException(e);
        }
    }

    public ReadableByteConnection getConnection() {
        return connection;
    }

    @Override
    public Codec<M> getCodec() {
        return codec;
    }

    @Override
    public void setCodec(Codec<M> codec) {
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return connection.toString();
    }

}
