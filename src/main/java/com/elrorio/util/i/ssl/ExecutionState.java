/*
 * Wraps a connected socket as a byte connection: reads, writes and flushes go through the socket's
 * own streams, and each IOException is turned into one of the connection exceptions. A read
 * timeout becomes a read-timeout exception and write or flush failures become write exceptions.
 * One atomic flag is shared by close and every I/O method, so the socket is closed at most once
 * and any later I/O throws a closed-connection exception. startSsl layers an SSL socket over the
 * current one and swaps the streams, so all later I/O is encrypted; setUseClientMode works only
 * after startSsl, since it casts the current socket.
 */
package com.elrorio.util.i.ssl;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.i.connection.Connection$ConnectionClosedException;
import com.elrorio.util.i.connection.Connection$ConnectionException;
import com.elrorio.util.i.connection.Connection$ReadTimeoutException;
import com.elrorio.util.i.connection.Connection$WriteException;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The byte connection over a connected socket that {@link SocketConnector} and
 * {@link SocketServerTransport} return. A read returns -1 at the end of the stream; a read timeout
 * throws {@link Connection$ReadTimeoutException}. {@link #startSsl} moves the connection onto an
 * SSL socket layered over the socket.
 */
public class ExecutionState implements ReadableByteConnection, SslSocketConnection {

    /**
     * Set once in the constructor, in milliseconds since the epoch.
     */
    private final long creationTime;
    /**
     * Concurrent and handed out as is by attributes(), so every caller shares and changes the same
     * map.
     */
    private final Map<Object, Object> attributes;
    /**
     * Atomic so that two threads closing at once still close the socket only once.
     */
    private final AtomicBoolean closed;
    /**
     * Not final because startSsl replaces the socket and both streams together through use().
     */
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public ExecutionState(Socket socket) throws IOException {
        Preconditions.checkNotNull(socket);
        this.creationTime = System.currentTimeMillis();
        this.attributes = new ConcurrentHashMap<Object, Object>();
        this.closed = new AtomicBoolean(false);
        use(socket);
    }

    /**
     * Keeps the socket and its two streams in step; an IOException from either stream getter
     * propagates to the constructor or to startSsl.
     */
    private void use(Socket socket) throws IOException {
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    @Override
    public long creationTime() {
        return creationTime;
    }

    @Override
    public TransportAddress localAddress() {
        return new TransportAddress((InetSocketAddress) socket.getLocalSocketAddress());
    }

    @Override
    public TransportAddress remoteAddress() {
        return new TransportAddress((InetSocketAddress) socket.getRemoteSocketAddress());
    }

    @Override
    public Map<Object, Object> attributes() {
        return attributes;
    }

    @Override
    public boolean closed() {
        return closed.get();
    }

    @Override
    public void close() {
        // getAndSet lets only the first caller close; after startSsl the socket is the SSL one,
        // built with autoClose true, so closing it also closes the plain socket beneath.
        if (!closed.getAndSet(true)) {
            StreamUtils.closeQuietly(socket);
        }
    }

    @Override
    public int read() throws Connection$ConnectionException {
        byte[] single = new byte[1];
        int read = read(single, 0, 1);
        // Masking with 0xFF maps the signed byte to 0..255, so a byte of -1 comes back as 255 and
        // -1 stays reserved for end of stream.
        return read == -1 ? -1 : single[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws Connection$ConnectionException {
        // Checked first so a closed connection fails with the closed-connection exception, not
        // with a socket error.
        checkOpen();
        try {
            // May return fewer than len bytes, and -1 once the peer has closed its side.
            return input.read(buffer, offset, len);
        } catch (SocketTimeoutException e) {
            throw new Connection$ReadTimeoutException(e);
        } catch (IOException e) {
            throw Connection$ConnectionException.wrap(e);
        }
    }

    @Override
    public int availableBytes() throws Connection$ConnectionException {
        checkOpen();
        try {
            return input.available();
        } catch (IOException e) {
            throw Connection$ConnectionException.wrap(e);
        }
    }

    @Override
    public void write(byte value) throws Connection$ConnectionException {
        write(new byte[] {value}, 0, 1);
    }

    @Override
    public void write(byte[] value, int offset, int len) throws Connection$ConnectionException {
        checkOpen();
        try {
            output.write(value, offset, len);
        } catch (IOException e) {
            // Write failures are wrapped as WriteException directly, not through wrap as read
            // failures are.
            throw new Connection$WriteException(e);
        }
    }

    @Override
    public void flush() throws Connection$ConnectionException {
        checkOpen();
        try {
            output.flush();
        } catch (IOException e) {
            throw new Connection$WriteException(e);
        }
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public SSLSocket startSsl(SSLSocketFactory sslSocketFactory) throws IOException {
        // The remote host string and port go to the SSL factory for the session; getHostString
        // does not trigger a reverse lookup.
        InetSocketAddress remote = (InetSocketAddress) socket.getRemoteSocketAddress();
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, remote.getHostString(), remote.getPort(), true);
        // If createSocket throws, use is never reached and the connection stays on the plain
        // socket and streams.
        use(sslSocket);
        return sslSocket;
    }

    /**
     * Throws ClassCastException until startSsl has installed an SSL socket.
     */
    @Override
    public void setUseClientMode(boolean useClientMode) throws IOException {
        ((SSLSocket) socket).setUseClientMode(useClientMode);
    }

    @Override
    public String toString() {
        return String.valueOf(socket);
    }

    /**
     * Only consults the flag; a socket closed by other means shows up later as an IOException from
     * its streams.
     */
    private void checkOpen() throws Connection$ConnectionClosedException {
        if (closed.get()) {
            throw new Connection$ConnectionClosedException();
        }
    }
}
