/*
 * Runs proxy connectors end to end against proxy servers expected on fixed loopback ports, with an
 * in-process echo server as the final target. open builds a route to the echo port and connects
 * through the given proxy, and assertEchoes sends four bytes and expects the same four back before
 * closing. Refusals are expected as WrappedIOFailure whose cause is the proxy's
 * OperationException, while HTTP CONNECT is expected to end in an EOFException. The last test
 * needs no network: it feeds CONNECT response lines straight to the codec.
 */
package com.elrorio.inet.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.proxy.http.protocol.marshaling.ConnectResponseCodec;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.connection.WrappedIOFailure;
import com.elrorio.util.i.ssl.SocketOptions;
import com.elrorio.util.net.Route;
import com.elrorio.util.net.TransportAddress;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs each proxy through the real server that .ci/proxy.sh starts on loopback. */
class ProxyTest {

    /**
     * Used for both proxy and target, so each proxy must reach the echo server over loopback on
     * the same machine.
     */
    private static final String HOST = "127.0.0.1";
    private static final Logger LOGGER = Logger.getLogger(ProxyTest.class.getName());
    /**
     * Static because it is shared by all tests, opened in startEchoServer and closed in
     * stopEchoServer.
     */
    private static ServerSocket echo;

    @BeforeAll
    static void startEchoServer() throws Exception {
        // Port 0 asks the system for any free port, bound to loopback only, with a backlog of 10.
        echo = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // The loop ends only when accept throws, which happens once stopEchoServer closes the
            // server socket.
            while (true) {
                try {
                    Socket socket = echo.accept();
                    // One thread per connection, so a client that is still being echoed does not
                    // hold up the next accept.
                    new Thread(() -> {
                        try (Socket s = socket) {
                            // Echoes what it reads back on the same socket; try-with-resources
                            // closes the socket when copying stops or fails.
                            StreamUtils.copy(s.getInputStream(), s.getOutputStream(), 1);
                        } catch (Exception ignored) {
                        }
                    }).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so the JVM can exit even though this thread may still be blocked in accept.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterAll
    static void stopEchoServer() throws Exception {
        echo.close();
    }

    private static ReadableByteConnection open(Proxy proxy, int proxyPort, int targetPort, String user, String password)
            throws Exception {
        Route route = new Route(new TransportAddress(HOST, targetPort), 5000);
        return new ProxySocketConnector(new ProxyDescriptor(HOST, proxyPort, user, password), proxy, route,
                SocketOptions.defaults()).connect();
    }

    private static void assertEchoes(ReadableByteConnection connection) throws Exception {
        try {
            OutputStream out = new ConnectionOutputStream(connection);
            out.write("ping".getBytes());
            // The flush is needed so the bytes leave before the blocking read below; readFully
            // then waits for exactly four bytes.
            out.flush();
            InputStream in = new ConnectionInputStream(connection);
            assertArrayEquals("ping".getBytes(), StreamUtils.readFully(new byte[4], in));
        } finally {
            // Closed in finally so a failed assertion does not leave the proxy connection open.
            connection.close();
        }
    }

    @Test
    void socks4ReachesTheEchoServerThroughDante() throws Exception {
        // Port 1082 with an empty user id and no password.
        assertEchoes(open(new Socks4Proxy(LOGGER), 1082, echo.getLocalPort(), "", null));
    }

    @Test
    void socks5ReachesTheEchoServerWithAndWithoutLogin() throws Exception {
        // Port 1080 takes no login, while port 1081 requires the user name and password.
        assertEchoes(open(new Socks5Proxy(LOGGER), 1080, echo.getLocalPort(), null, null));
        assertEchoes(open(new Socks5Proxy(LOGGER), 1081, echo.getLocalPort(), "user", "secret"));
    }

    @Test
    void refusalsAreTheProxysOperationException() throws Exception {
        // Binding and closing a server socket yields a port that nothing listens on at that
        // moment.
        int closedPort;
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = unused.getLocalPort();
        }
        // The proxy accepts the client but fails to reach the closed port, and that refusal must
        // surface as the proxy's OperationException.
        WrappedIOFailure refused = assertThrows(WrappedIOFailure.class,
                () -> open(new Socks5Proxy(LOGGER), 1080, closedPort, null, null));
        assertInstanceOf(Proxy.OperationException.class, refused.getCause());
        refused = assertThrows(WrappedIOFailure.class,
                () -> open(new Socks4Proxy(LOGGER), 1082, closedPort, "", null));
        assertInstanceOf(Proxy.OperationException.class, refused.getCause());
        // A wrong password on the login port must be reported the same way as a refused target.
        refused = assertThrows(WrappedIOFailure.class,
                () -> open(new Socks5Proxy(LOGGER), 1081, echo.getLocalPort(), "user", "wrong"));
        assertInstanceOf(Proxy.OperationException.class, refused.getCause());
    }

    /** The request line and headers are lost strings: nothing goes out, and tinyproxy closes after its timeout. */
    @Test
    void httpConnectStopsAtItsLostRequestLine() {
        // The proxy closes the connection before sending any response, so the failure's cause is
        // an EOFException rather than an OperationException.
        WrappedIOFailure failure = assertThrows(WrappedIOFailure.class,
                () -> open(new HttpProxy(), 8888, echo.getLocalPort(), null, null));
        assertInstanceOf(EOFException.class, failure.getCause());
    }

    /** The reason phrase after the status code may be empty or, with its space, left out. */
    @Test
    void connectResponseWithoutReasonPhraseIsRead() throws Exception {
        // Each pair is a status line and the reason phrase expected from it: a full phrase, an
        // empty one after the space, and a line with no space at all.
        String[][] linesAndReasons = {{"HTTP/1.1 200 Connection established", "Connection established"}, {"HTTP/1.1 200 ", ""}, {"HTTP/1.1 200", ""}};
        for (String[] lineAndReason : linesAndReasons) {
            byte[] line = (lineAndReason[0] + "\r\n").getBytes();
            // The cast shows that the codec returns a more general type than ConnectResponse.
            ConnectResponse response = (ConnectResponse) new ConnectResponseCodec().read(new ByteArrayInputStream(line));
            assertEquals(200, response.statusCode);
            assertEquals(lineAndReason[1], response.reasonPhrase);
        }
    }
}
