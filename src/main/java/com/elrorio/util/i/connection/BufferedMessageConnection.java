/*
 * Decodes messages from a push-style ByteConnection as its data arrives, and encodes each outgoing
 * message into one buffered write. Incoming chunks are appended to readBuffer, and readStream is
 * the view over those bytes that the codec reads from. After each complete message the consumed
 * bytes are discarded and the view is rebuilt, so a partial message stays queued until more data
 * comes. setListener registers this object on the byte connection, and from then on byte events
 * are forwarded to the message listener; with no sentinel set, events that arrive after close are
 * dropped. A close of the byte connection reaches the listener as an error, not as a close.
 */
package com.elrorio.util.i.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BufferedMessageConnection<M> implements MessageConnection<M>, CodecConnection<M>, ByteConnectionListener {
    private final ByteConnection connection;
    private Codec<M> codec;
    /**
     * Holds one encoded message at a time and is reset after every write, whether it succeeds or
     * fails.
     */
    private final ByteQueue writeBuffer;
    /**
     * Accumulates bytes not yet decoded; readStream must be reset over it whenever its contents
     * change.
     */
    private final ByteQueue readBuffer;
    private final ArrayInputStream readStream;
    private final AtomicBoolean closed;
    private MessageListener<M> listener;

    public BufferedMessageConnection(ByteConnection connection, Codec<M> codec) {
        Preconditions.checkNotNull(connection);
        String string = Connection$ConnectionException.getSentinel();
        this.connection = connection;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        this.writeBuffer = new ByteQueue();
        this.readBuffer = new ByteQueue();
        this.readStream = new ArrayInputStream(this.readBuffer.getBuffer());
        this.closed = new AtomicBoolean(false);
        if (string != null) {
            Message.setMarker("");
        }
    }

    @Override
    public long creationTime() {
        return this.connection.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return this.connection.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return this.connection.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return this.connection.attributes();
    }

    @Override
    public boolean closed() {
        return this.closed.get();
    }

    /**
     * With no sentinel set, only the first call closes the byte connection and notifies onClose; a
     * close before setListener notifies nobody.
     */
    @Override
    public void close() {
        String string = Connection$ConnectionException.getSentinel();
        BufferedMessageConnection messageConnection = this;
        if (string == null) {
            if (messageConnection.closed.getAndSet(true)) {
                return;
            }
            this.connection.close();
            messageConnection = this;
        }
        MessageListener<M> messageListener = messageConnection.listener;
        if (string == null) {
            if (messageListener == null) {
                return;
            }
            messageListener = this.listener;
        }
        messageListener.onClose(this);
    }

    @Override
    public void setListener(MessageListener<M> listener) throws Connection$ConnectionException {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.connection.setListener(this);
    }

    @Override
    public void write(M message) throws Connection$ConnectionException {
        try {
            this.codec.write(message, this.writeBuffer);
            this.connection.write(this.writeBuffer.getBuffer(), 0, this.writeBuffer.size());
            this.connection.flush();
        }
        catch (Exception e) {
            throw Connection$ConnectionException.wrap(e);
        }
        finally {
            this.writeBuffer.reset();
        }
    }

    @Override
    public void onData(ByteConnection source, byte[] data, int offset, int length) {
        try {
            this.readBuffer.write(data, offset, length);
            String string = Connection$ConnectionException.getSentinel();
            this.readStream.reset(this.readBuffer.getBuffer(), 0, this.readBuffer.size());
            try {
                Object message;
                while ((message = this.readMessage()) != null) {
                    this.listener.onMessage(this, (M) message);
                    if (string != null) {
                        return;
                    }
                }
            }
            catch (Exception e) {
                if (string == null && this.closed.get()) {
                    return;
                }
                this.listener.onError(this, e);
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void onEnd(ByteConnection source) {
        String string = Connection$ConnectionException.getSentinel();
        BufferedMessageConnection messageConnection = this;
        if (string == null) {
            if (messageConnection.closed.get()) {
                return;
            }
            messageConnection = this;
        }
        messageConnection.listener.onEnd(this);
    }

    @Override
    public void onError(ByteConnection source, Throwable error) {
        String string = Connection$ConnectionException.getSentinel();
        BufferedMessageConnection messageConnection = this;
        if (string == null) {
            if (messageConnection.closed.get()) {
                return;
            }
            messageConnection = this;
        }
        messageConnection.listener.onError(this, error);
    }

    @Override
    public void onClose(ByteConnection source) {
        String string = Connection$ConnectionException.getSentinel();
        BufferedMessageConnection messageConnection = this;
        if (string == null) {
            if (messageConnection.closed.get()) {
                return;
            }
            messageConnection = this;
        }
        messageConnection.listener.onError(this, new Connection$ConnectionClosedException());
    }

    @Override
    public void onTimeout(ByteConnection source) {
        String string = Connection$ConnectionException.getSentinel();
        BufferedMessageConnection messageConnection = this;
        if (string == null) {
            if (messageConnection.closed.get()) {
                return;
            }
            messageConnection = this;
        }
        messageConnection.listener.onTimeout(this);
    }

    public ByteConnection getConnection() {
        return this.connection;
    }

    @Override
    public Codec<M> getCodec() {
        return this.codec;
    }

    @Override
    public void setCodec(Codec<M> codec) {
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return this.connection.toString();
    }

    /**
     * Returns null when nothing is queued, or when the codec runs out of input in the middle of a
     * message. In that case the view is not rebuilt here; onData resets it over the whole buffer
     * on the next chunk, so the partial message is decoded again from its start. On success the
     * consumed count is size minus what remains: with 10 queued and 4 unread, discard(6) removes
     * exactly the decoded message.
     */
    private M readMessage() throws IOException {
        try {
            String string = Connection$ConnectionException.getSentinel();
            try {
                Object message = this.readStream;
                if (string == null) {
                    if (this.readStream.available() == 0) {
                        return null;
                    }
                    message = this.codec.read(this.readStream);
                }
                // drop the consumed bytes and rewind the stream over the remainder
                this.readBuffer.discard(this.readBuffer.size() - this.readStream.available());
                this.readStream.reset(this.readBuffer.getBuffer(), 0, this.readBuffer.size());
                return (M)message;
            }
            catch (Connection$EOFException | EOFException eofException) {
                return null;
            }
        }
        catch (Throwable e) {
            throw BufferedMessageConnection.rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
