/*
 * Runs the client side of a SOCKS 5 handshake on an open proxy connection and hands that same
 * connection back for tunnelling. openConnection starts with negotiateAuthentication, which offers
 * the no-authentication and username/password methods and returns the method code the proxy
 * picked. In the branch guarded by the descriptor flags, authenticatePassword then exchanges the
 * credentials when password was picked, and a connect request for the target address and port is
 * written. The command response must report success, or OperationException is thrown. Every
 * message goes through writeMessage or readMessage, which share one static codec and log each
 * message at FINER.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodType;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandStatus;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationStatus;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.Connection;
import com.elrorio.util.i.connection.ReadableByteConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SOCKS 5 protocol implementation.
 */
public class Socks5Proxy implements Proxy {
    /**
     * Target of the FINER traces for every message; the constructor rejects null.
     */
    private final Logger logger;

    /**
     * One codec shared by every instance and every handshake, assigned once in the static
     * initializer.
     */
    private static final MessageCodec codec;

    public Socks5Proxy(Logger logger) {
        Checks.notNull(logger);
        this.logger = logger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadableByteConnection openConnection(ReadableByteConnection connection, TransportAddress target, String username, String password) throws IOException {
        InputStream in = new ConnectionInputStream(connection);
        String[] flags = ProxyDescriptor.getFlags();
        OutputStream out = new ConnectionOutputStream(connection);
        // Method negotiation has to come first, because the proxy expects the method selection
        // before any credential or command message.
        int method = negotiateAuthentication(connection, in, out);
        if (flags != null) {
            if (method == AuthenticationMethodType.PASSWORD.code) {
                // Credentials are sent only when the proxy picked username/password; with the
                // no-authentication method this exchange is skipped entirely.
                authenticatePassword(username, password, in, out, connection);
            }

            // Unlike the SOCKS 4 path, the address is passed without a cast, as a general
            // InetAddress.
            writeMessage(new ConnectRequest(target.inetAddress(), target.getPort()), out, connection);
        }
        CommandResponse response = readMessage(CommandResponse.class, in, connection);
        if (response.status != CommandStatus.SUCCEEDED.code) {
            // The numeric status is appended to the message text so the caller sees which failure
            // the proxy reported.
            throw new OperationException(m[1] + response.status);
        }
        if (Message.getMarker() == null) {
            ProxyDescriptor.setFlags(new String[4]);
        }
        return connection;
    }

    private int negotiateAuthentication(ReadableByteConnection connection, InputStream in, OutputStream out) throws IOException {
        // The offer lists no authentication and username/password; the proxy's reply carries a
        // single method code.
        writeMessage(new AuthenticationMethodRequest(AuthenticationMethodType.NONE, AuthenticationMethodType.PASSWORD), out, connection);
        String[] flags = ProxyDescriptor.getFlags();
        AuthenticationMethodResponse message = readMessage(AuthenticationMethodResponse.class, in, connection);

        int method = message.method;
        if (flags != null) {
            if (method != AuthenticationMethodType.NONE.code) {
                if (method != AuthenticationMethodType.PASSWORD.code) {
                    // In this branch any code other than the two offered ones, including a refusal
                    // of both, ends the handshake with that code formatted into m[4].
                    throw new OperationException(String.format(m[4], Integer.valueOf(message.method)));
                }
            }
        }

        // The raw code is returned so openConnection can decide whether the password exchange is
        // needed.
        return method;
    }

    private void authenticatePassword(String username, String password, InputStream in, OutputStream out, ReadableByteConnection connection) throws IOException {
        writeMessage(new PasswordAuthenticationRequest(username, password), out, connection);
        PasswordAuthenticationResponse response = readMessage(PasswordAuthenticationResponse.class, in, connection);
        // Any status other than success aborts at once with m[5]; the credentials are not retried.
        if (response.statusCode != PasswordAuthenticationStatus.SUCCESS.code) {
            throw new OperationException(m[5]);
        }
    }

    /**
     * The v5 message type is written out in full because the imported Message name refers to the
     * SSH message class.
     */
    private void writeMessage(com.elrorio.inet.proxy.socks.protocol.v5.messages.Message message, OutputStream out,
            Connection connection) throws IOException {
        logSent(connection, message);
        codec.write(message, out);
    }

    private <M extends com.elrorio.inet.proxy.socks.protocol.v5.messages.Message> M readMessage(Class<M> type, InputStream in,
            Connection connection) throws IOException {
        com.elrorio.inet.proxy.socks.protocol.v5.messages.Message message = codec.read(type, in);
        logReceived(connection, message);
        // The unchecked cast relies on codec.read returning an instance of the requested class.
        return (M) message;
    }

    private void logSent(Connection connection, com.elrorio.inet.proxy.socks.protocol.v5.messages.Message message) {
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

    private void logReceived(Connection connection, com.elrorio.inet.proxy.socks.protocol.v5.messages.Message message) {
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
        // Same argument order as the sent trace, but with the received-message format m[2].
        log.log(level, String.format(m[2], connection.localAddress(), connection.remoteAddress(), message));
    }

    private final static String[] m;

    // Decodes the message strings from two length-prefixed blocks.
    static {
        String[] strings = new String[6];
        java.util.Arrays.fill(strings, "");
        int[] masks = {114, 53, 109, 13, 3, 119, 108};
        int i = 0;
        String data = "";
        int key = 53;
        int size = '\u001d';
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
            size = ';';
            e = -1;
            key = 62;
            last = true;
        }
        m = strings;
        // Assigned after m, so the message texts exist before the codec is first set up and used.
        codec = Messages.init(new MessageCodec());
    }
}
