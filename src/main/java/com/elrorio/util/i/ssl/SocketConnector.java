/*
 * Opens a plain TCP socket to a route's remote address and returns it as a readable byte
 * connection. connect builds an unconnected socket and applies the read timeout, the socket
 * options and an optional local bind. It then connects using the same route timeout. On failure
 * the partly built socket is closed before an exception is raised. The static factories build a
 * route from an address, a port and a timeout, with default socket options.
 */
package com.elrorio.util.i.ssl;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.Time;
import com.elrorio.util.net.Route;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.Connector;
import com.elrorio.util.i.connection.DefaultConnectionFailure;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.connection.WrappedIOFailure;

import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketConnector implements Connector<ReadableByteConnection> {

    /**
     * Supplies the remote address, the optional local address, and the timeout used both for
     * connecting and for reading.
     */
    private final Route endpoint;
    private final SocketOptions socketOptions;
    /**
     * Two-entry table filled once by the static block; toString puts entry 1 before the route and
     * entry 0 before the options.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the text table used by toString()
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0013';
        int position = -1;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 127;
                        break;
                    case 3:
                        key = 73;
                        break;
                    case 4:
                        key = 43;
                        break;
                    case 5:
                        key = 1;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (25 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    public static SocketConnector of(TransportAddress address, Time timeout) {
        // The route keeps the timeout in milliseconds, and connect and configure later narrow it
        // to int.
        return new SocketConnector(new Route(address, timeout.toMillis()), SocketOptions.defaults());
    }

    public static SocketConnector of(String address, int port, long timeout) {
        // The long timeout is read as milliseconds.
        return of(new TransportAddress(address, port), Time.millis(timeout));
    }

    public static SocketConnector of(String address, int port, Time timeout) {
        return of(new TransportAddress(address, port), timeout);
    }

    public SocketConnector(Route endpoint, SocketOptions socketOptions) {

        Preconditions.checkNotNull(endpoint);
        this.endpoint = endpoint;

        Preconditions.checkNotNull(socketOptions);
        this.socketOptions = socketOptions;
    }

    public SocketConnector(Route endpoint) {
        this(endpoint, SocketOptions.defaults());
    }

    public TransportAddress getAddress() {
        return endpoint.getRemoteAddress();
    }

    @Override
    public ReadableByteConnection connect() throws WrappedIOFailure {
        Socket socket = null;
        try {
            socket = new Socket();
            // configure must run before connect, because bind works only on a socket that is not
            // yet bound or connected.
            configure(socket);

            // Socket.connect reads a timeout of 0 as no limit; narrowing to int keeps the value
            // only up to Integer.MAX_VALUE.
            socket.connect(endpoint.getRemoteAddress().asSocketAddress(), (int) endpoint.getTimeout());

            return new ExecutionState(socket);
        } catch (SocketTimeoutException e) {
            // No connection object owns the socket yet, so it is closed here to release it.
            StreamUtils.closeQuietly(socket);
            throw new DefaultConnectionFailure();

        } catch (Exception e) {
            StreamUtils.closeQuietly(socket);
            // Any other failure, including bind or option errors thrown by configure, is wrapped
            // together with its cause.
            throw new WrappedIOFailure(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A closing brace is appended after the options.
        return builder.append(STRINGS[1]).append(endpoint).append(STRINGS[0]).append(socketOptions).append('}').toString();
    }

    protected void configure(Socket socket) throws Exception {
        // The route timeout also becomes SO_TIMEOUT; for example, a timeout of 5000 gives both a
        // 5-second connect limit and a 5-second limit on each blocking read.
        socket.setSoTimeout((int) endpoint.getTimeout());

        socketOptions.configure(socket);

        // Binding happens only when the route names a local address; otherwise the local side is
        // chosen when the socket connects.
        if (endpoint.getLocalAddress() != null) {
            socket.bind(endpoint.getLocalAddress().asSocketAddress());
        }
    }

}
