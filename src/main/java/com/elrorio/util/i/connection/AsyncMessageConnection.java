/*
 * Turns a pull-style CodecMessageConnection into a push-style message connection by running a read
 * loop on an executor. setListener stores the listener and submits this object as a task; run then
 * calls dispatchNext over and over, and each call reads one decoded message and hands it to the
 * listener. Read timeouts become onTimeout, end of stream becomes onEnd, and any other failure
 * ends the loop and goes to onError. The closed and eof flags are shared between the caller's
 * thread and the executor thread and stop the loop. Writes, codec access and address queries pass
 * straight to the wrapped channel.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.stream.Codec;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncMessageConnection<M> implements MessageConnection<M>, CodecConnection<M>, Runnable {
    /**
     * The wrapped channel does all the reading, writing and decoding; this class only adds the
     * listener loop on top of it.
     */
    private final CodecMessageConnection<M> channel;
    private final ExecutorService executor;
    /**
     * Set by close; run checks it before every read, so a close from another thread stops the loop
     * at its next turn.
     */
    private final AtomicBoolean closed;
    /**
     * Set by dispatchNext when the channel reports end of stream, so run returns instead of
     * reading again.
     */
    private final AtomicBoolean eof;
    /**
     * Assigned before the task is submitted, and ExecutorService submission makes that write
     * visible to the thread that runs the loop.
     */
    private MessageListener<M> listener;

    /**
     * Wraps the readable byte connection in a CodecMessageConnection that decodes with the given
     * codec.
     */
    public AsyncMessageConnection(ReadableByteConnection connection, Codec<M> codec, ExecutorService executor) {
        this(new CodecMessageConnection<M>(connection, codec), executor);
    }

    public AsyncMessageConnection(CodecMessageConnection<M> channel, ExecutorService executor) {
        Preconditions.checkNotNull(channel);
        this.channel = channel;
        Preconditions.checkNotNull(executor);
        this.executor = executor;
        this.closed = new AtomicBoolean(false);
        this.eof = new AtomicBoolean(false);
    }

    @Override
    public long creationTime() {
        return this.channel.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return this.channel.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return this.channel.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return this.channel.attributes();
    }

    @Override
    public boolean closed() {
        return this.closed.get();
    }

    /**
     * With no sentinel set, getAndSet lets only the first call close the channel and reach the
     * listener's onClose. A close before any listener is set closes the channel without notifying
     * anyone.
     */
    @Override
    public void close() {
        String string = Connection$ConnectionException.getSentinel();
        AsyncMessageConnection asyncMessageConnection = this;
        if (string == null) {
            if (asyncMessageConnection.closed.getAndSet(true)) {
                return;
            }
            this.channel.close();
            asyncMessageConnection = this;
        }
        MessageListener<M> messageListener = asyncMessageConnection.listener;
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
        this.executor.submit(this);
    }

    @Override
    public void write(M message) throws Connection$ConnectionException {
        this.channel.write(message);
    }

    @Override
    public void run() {
        String string = Connection$ConnectionException.getSentinel();
        try {
            do {
                if (this.closed.get()) {
                    return;
                }
                AsyncMessageConnection asyncMessageConnection = this;
                if (string != null) {
                    this.dispatchNext();
                    continue;
                }
                try {
                    if (asyncMessageConnection.eof.get()) {
                        return;
                    }
                    asyncMessageConnection = this;
                }
                catch (Throwable e) {
                    throw unwrap(e);
                }
                asyncMessageConnection.dispatchNext();
            } while (string == null);
        }
        catch (Throwable e) {
            this.notifyError(e);
        }
    }

    public ReadableByteConnection getConnection() {
        return this.channel.getConnection();
    }

    @Override
    public Codec<M> getCodec() {
        return this.channel.getCodec();
    }

    @Override
    public void setCodec(Codec<M> codec) {
        this.channel.setCodec(codec);
    }

    @Override
    public String toString() {
        return this.channel.toString();
    }

    /**
     * channel.read blocks until a message, a timeout or end of stream. After a timeout the loop
     * goes on unless the connection is already closed. At end of stream eof is set before onEnd,
     * so run exits on its next check even if onEnd returns normally.
     */
    private void dispatchNext() throws Exception {
        String string = Connection$ConnectionException.getSentinel();
        try {
            Object message = this.channel.read();
            this.listener.onMessage(this, (M) message);
        }
        catch (Connection$ReadTimeoutException e) {
            AsyncMessageConnection asyncMessageConnection = this;
            if (string == null) {
                if (!asyncMessageConnection.closed.get()) {
                    asyncMessageConnection = this;
                }
                else return;
            }
            asyncMessageConnection.listener.onTimeout(this);
        }
        catch (Connection$EOFException e) {
            AtomicBoolean flag = this.closed;
            if (string == null) {
                if (flag.get()) {
                    return;
                }
                flag = this.eof;
            }
            flag.set(true);
            this.listener.onEnd(this);
        }
        catch (Throwable e) {
            // rethrow's unchecked generic cast lets a checked Throwable leave unchanged, with no
            // wrapping.
            throw rethrow(e);
        }
    }

    /**
     * Errors that arrive after close are dropped, so a read that fails because close shut the
     * channel never reaches onError.
     */
    private void notifyError(Throwable throwable) {
        String string = Connection$ConnectionException.getSentinel();
        AsyncMessageConnection asyncMessageConnection = this;
        if (string == null) {
            if (!asyncMessageConnection.closed.get()) {
                asyncMessageConnection = this;
            }
            else return;
        }
        asyncMessageConnection.listener.onError(this, throwable);
    }

    /**
     * Returns its argument as is.
     */
    private static Throwable unwrap(Throwable throwable) {
        return throwable;
    }

    /**
     * Always throws and never returns; the RuntimeException return type only lets callers write
     * throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
