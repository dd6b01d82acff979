/*
 * Accepts incoming TCP clients on a bound ServerSocket and hands each one out as a
 * ReadableByteConnection. open binds the server socket and sets the accept timeout, then builds
 * the transport. Each connect call blocks in accept, applies the read timeout and the shared
 * SocketOptions to the new socket, and wraps it in an ExecutionState. On failure, connect closes
 * the accepted socket before throwing. An accept timeout becomes DefaultConnectionFailure, and any
 * other error becomes WrappedIOFailure.
 */
package com.elrorio.util.i.ssl;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.Time;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.AddressableConnector;
import com.elrorio.util.i.connection.DefaultConnectionFailure;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.connection.WrappedIOFailure;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketServerTransport implements AddressableConnector<ReadableByteConnection> {

    private static final String[] strings;

    // Decodes the string table used by toString().
    static {
        String[] values = new String[4];
        java.util.Arrays.fill(values, "");
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0013';
        int offset = -1;
        int key = 94;
        boolean lastBlock = false;
        // Each segment of the packed text is preceded by a char giving its length. After the first
        // block, the loop switches to a second block with its own key, and it stops when that
        // block runs out.
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            values[index++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '!';
            offset = -1;
            key = 96;
            lastBlock = true;
        }
        strings = values;
    }
    /**
     * The same timeout serves twice: as the accept timeout here and, through applyOptions, as the
     * read timeout of every accepted socket. A null timeout skips setSoTimeout, so accept keeps
     * the ServerSocket default of waiting without limit.
     */
    public static SocketServerTransport open(TransportAddress address, int maxPendingConnections, Time timeout, SocketOptions options) throws IOException {

        ServerSocket server = new ServerSocket(address.getPort(), maxPendingConnections, address.inetAddress());
        server.setReuseAddress(true);
        if (timeout != null) {
            server.setSoTimeout((int) timeout.toMillis());
        }
        return new SocketServerTransport(server, timeout, options);
    }
    private final ServerSocket serverSocket;
    private final Time timeout;
    private final SocketOptions options;
    private final TransportAddress address;

    /**
     * The address is read once from the bound socket, so a request for port 0 reports the port
     * actually chosen. The timeout may be null, but the options must not be.
     */
    public SocketServerTransport(ServerSocket serverSocket, Time timeout, SocketOptions options) {
        Preconditions.checkNotNull(serverSocket);
        this.serverSocket = serverSocket;
        this.timeout = timeout;
        Preconditions.checkNotNull(options);
        this.options = options;
        this.address = new TransportAddress(this.serverSocket.getInetAddress(), this.serverSocket.getLocalPort());
    }
    @Override
    public TransportAddress getAddress() {
        return address;
    }

    @Override
    public void close() {
        // Once the server socket is closed, a pending or later accept fails with a
        // SocketException, which connect turns into a WrappedIOFailure.
        StreamUtils.closeQuietly(serverSocket);
    }

    @Override
    public ReadableByteConnection connect() throws WrappedIOFailure {
        // The socket starts as null so that the catch blocks can close a socket that was accepted
        // before applyOptions failed.
        Socket socket = null;
        try {
            socket = serverSocket.accept();
            applyOptions(socket);
            return new ExecutionState(socket);
        } catch (SocketTimeoutException e) {
            StreamUtils.closeQuietly(socket);
            throw new DefaultConnectionFailure();
        } catch (Exception e) {
            StreamUtils.closeQuietly(socket);
            throw new WrappedIOFailure(e);
        }

    }

    @Override
    public String toString() {
        return strings[2] + serverSocket +
                strings[3] + timeout +
                strings[0] + options +
                strings[1] + address +
                '}';
    }

    /**
     * The transport timeout is set first, and options.configure may override it. For example, a 5
     * s timeout and an options soTimeout of 2 s leave the socket at 2000 ms.
     */
    private void applyOptions(Socket socket) throws Exception {
        if (timeout != null) {
            socket.setSoTimeout((int) timeout.toMillis());
        }

        options.configure(socket);
    }
}
