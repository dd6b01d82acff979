/*
 * Checks socket connections over loopback. Bytes written through a connection's output stream
 * reach a peer socket, and the peer's bytes and end of stream come back through its input stream.
 * Connecting to a port with no listener fails with WrappedIOFailure. A pumping connection on an
 * executor feeds a message connection that decodes big-endian ints for a listener.
 */
package com.elrorio.util.i.ssl;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.codec.IntegerCodec;
import com.elrorio.util.i.connection.BufferedMessageConnection;
import com.elrorio.util.i.connection.Connection$ConnectionClosedException;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.MessageConnection;
import com.elrorio.util.i.connection.MessageListenerAdapter;
import com.elrorio.util.i.connection.PumpingConnection;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.connection.WrappedIOFailure;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class SocketConnectorTest {

    /**
     * Port 0 lets the system pick a free port, the backlog is 1, and binding to loopback keeps the
     * socket local.
     */
    private static ServerSocket server() throws Exception {
        return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @Test
    void movesBytesBothWaysOverALoopbackConnection() throws Exception {
        try (ServerSocket server = server()) {
            // The connect comes before accept. It can finish first because the listening socket
            // queues the pending connection.
            ReadableByteConnection connection = SocketConnector.of("127.0.0.1", server.getLocalPort(), 2000).connect();
            try (Socket peer = server.accept()) {
                ConnectionOutputStream out = new ConnectionOutputStream(connection);
                out.write("ping".getBytes(US_ASCII));
                // Flushed here so the peer's read of exactly four bytes can complete.
                out.flush();
                assertArrayEquals("ping".getBytes(US_ASCII), peer.getInputStream().readNBytes(4));
                peer.getOutputStream().write("pong".getBytes(US_ASCII));
                // Shutting down the peer's output sends end of stream, so the read after "pong"
                // returns -1 instead of blocking.
                peer.shutdownOutput();
                InputStream in = new ConnectionInputStream(connection);
                assertArrayEquals("pong".getBytes(US_ASCII), in.readNBytes(4));
                assertEquals(-1, in.read());
                assertEquals(server.getLocalPort(), connection.remoteAddress().getPort());
            } finally {
                // Closed in finally so the socket is released even when an assertion fails.
                connection.close();
            }
            // Once the connection is closed, a further read throws instead of returning data or
            // end of stream.
            assertThrows(Connection$ConnectionClosedException.class, connection::read);
        }
    }

    @Test
    void connectingToAClosedPortFails() throws Exception {
        // The port is taken from a server that is then closed, so nothing should be listening on
        // it when the connect is tried.
        int port;
        try (ServerSocket server = server()) {
            port = server.getLocalPort();
        }
        assertThrows(WrappedIOFailure.class, () -> SocketConnector.of("127.0.0.1", port, 2000).connect());
    }

    @Test
    void bufferedMessageConnectionDecodesEveryMessageOfOneChunk() throws Exception {
        // The pumping connection reads on this executor's thread. shutdownNow in the outer finally
        // stops it even if the test fails.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try (ServerSocket server = server()) {
            ReadableByteConnection connection = SocketConnector.of("127.0.0.1", server.getLocalPort(), 2000).connect();
            BlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();
            BufferedMessageConnection<Integer> messages = new BufferedMessageConnection<Integer>(
                    new PumpingConnection(connection, executor, 64), new IntegerCodec(BigEndianCodec.INSTANCE));
            // The listener runs on the pump thread and hands each message to a blocking queue, so
            // the test thread can wait for it.
            messages.setListener(new MessageListenerAdapter<Integer>() {
                @Override
                public void onMessage(MessageConnection<Integer> source, Integer message) {
                    received.add(message);
                }
            });
            try (Socket peer = server.accept()) {
                // Both four-byte ints go out in one write, so they may arrive as a single chunk.
                // Both must then be decoded, giving 1 and then 2.
                peer.getOutputStream().write(new byte[] {0, 0, 0, 1, 0, 0, 0, 2});
                // If the 5-second poll times out it returns null, so a lost message fails the
                // assertion rather than hanging the test.
                assertEquals(1, received.poll(5, TimeUnit.SECONDS));
                assertEquals(2, received.poll(5, TimeUnit.SECONDS));
            } finally {
                messages.close();
            }
        } finally {
            executor.shutdownNow();
        }
    }
}
