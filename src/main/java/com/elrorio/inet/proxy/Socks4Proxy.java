/*
 * Performs the client side of a SOCKS 4 handshake over a connection that is already open to the
 * proxy. openConnection wraps the connection in input and output streams, sends one connect
 * request naming the target's port, IPv4 address and user, then reads one command response,
 * raising OperationException when the result is not a grant. Encoding and decoding go through a
 * single static codec built in the static initializer, and each message passes through a FINER
 * logging helper on its way out or in. The same connection object is returned, so the caller goes
 * on using it as the tunnel to the target.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResult;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.Connection;
import com.elrorio.util.i.connection.ReadableByteConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SOCKS 4 protocol implementation.
 */
public class Socks4Proxy implements Proxy {
    /**
     * Receives the FINER trace of every message sent and received; the constructor rejects null,
     * so the logging helpers never check it.
     */
    private final Logger logger;

    /**
     * Shared by all instances and assigned once in the static block, so it is ready before any
     * constructor or handshake runs.
     */
    private static final MessageCodec codec;

    public Socks4Proxy(Logger logger) {
        Checks.notNull(logger);
        this.logger = logger;
    }

    /** {@inheritDoc} */
    @Override
    public ReadableByteConnection openConnection(ReadableByteConnection connection, TransportAddress target, String user, String password) throws IOException {
        ConnectionInputStream in = new ConnectionInputStream(connection);
        ConnectionOutputStream out = new ConnectionOutputStream(connection);
        // The cast requires the target to carry an IPv4 address; any other address type fails with
        // ClassCastException before a byte is written. The password parameter plays no part in
        // this protocol version.
        ConnectRequest request = new ConnectRequest(target.getPort(), ((Inet4Address) target.inetAddress()), user);
        writeMessage(request, out, connection);
        // A blocking read of exactly one response, issued only after the request has been written
        // in full.
        CommandResponse response = readMessage(CommandResponse.class, in, connection);
        if (response.result != CommandResult.REQUEST_GRANTED.code) {
            // The raw result code is appended to the message text so the caller can tell which
            // rejection the proxy returned.
            throw new OperationException(m[0] + response.result);
        }
        return connection;
    }


    private void writeMessage(Message message, OutputStream out, Connection connection) throws IOException {
        logSent(connection, message);
        codec.write(message, out);
    }


    private <M extends Message> M readMessage(Class<M> type, InputStream in, Connection connection) throws IOException {
        Message message = codec.read(type, in);
        logReceived(connection, message);
        // The unchecked cast relies on codec.read returning an instance of the class it was asked
        // for.
        return (M) message;
    }

    private void logSent(Connection connection, Message message) {
        String[] flags = ProxyDescriptor.getFlags();
        Logger log = logger;
        Level level = Level.FINER;

        if (flags != null) {
            if (!log.isLoggable(level)) {
                return;
            }

            log = logger;
            level = Level.FINER;
        }
        // The format receives the local address, the remote address and the message, in that
        // order.
        log.log(level, String.format(m[3], connection.localAddress(), connection.remoteAddress(), message));
    }

    private void logReceived(Connection connection, Message message) {
        String[] flags = ProxyDescriptor.getFlags();
        Logger log = logger;
        Level level = Level.FINER;

        if (flags != null) {
            if (!log.isLoggable(level)) {
                return;
            }

            log = logger;
            level = Level.FINER;
        }
        log.log(level, String.format(m[2], connection.localAddress(), connection.remoteAddress(), message));
    }

    private final static String[] m;

    // Decodes the message strings from two length-prefixed blocks.
    static {
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        int[] masks = {76, 112, 112, 25, 112, 67, 82};
        int i = 0;
        String data = "";
        int key = 17;
        int size = '\u0014';
        int e = -1;
        boolean last = false;

        while (!data.isEmpty()) {
            e++;
            char[] chars = data.substring(e, e + size).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
            }
            strings[i++] = new String(chars).intern();
            if ((e += size) < data.length()) {
                size = data.charAt(e);
                continue;
            }
            if (last) {
                break;
            }
            data = "";
            size = '1';
            e = -1;
            key = 127;
            last = true;
        }
        m = strings;
        // Runs after m is assigned, so the message texts already exist when the codec is first set
        // up.
        codec = Messages.init(new MessageCodec());
    }
}
