/*
 * Runs an interactive SSH shell. connect builds a socket route from the parameters and negotiates
 * a session with the default client configuration. It then opens a session channel, requests an
 * 80x24 pseudo-terminal with echo as configured, and starts a shell. From then on a reader thread
 * decodes the channel's output as UTF-8 and reports it to the listeners, while callers write
 * commands to the output stream. The connected and disconnectDetected flags together decide
 * isConnected, and disconnect closes everything and notifies the listeners once per connection.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Time;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.ssl.SocketConnector;
import com.elrorio.util.i.ssl.SocketOptions;
import com.elrorio.util.net.Route;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * An interactive SSH connection: a session channel with a pseudo-terminal and a shell. The text the
 * shell prints goes to the listeners one character at a time, read by an {@link Ssh$ReaderThread};
 * commands are written to {@link #getOutputStream()}.
 */
public class Ssh {

    /** RFC 4254, 8: the terminal mode opcode of echoing the input. */
    private static final int ECHO = 53;
    /**
     * Terminal size sent with the pseudo-terminal request; the pixel width and height go as 0.
     */
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;

    private final SshParameters parameters;
    private final Logger logger = Logger.getLogger(Ssh.class.getName());
    /**
     * Listeners are stored untyped, and raiseEvent casts each one to SshListener.
     */
    private final Vector listeners = new Vector();
    private boolean echo = true;
    private boolean debug;
    private PrintStream debugStream = System.out;
    private int timeout;
    /**
     * Volatile because isConnected reads it from any thread while connect and disconnect change
     * it.
     */
    private volatile boolean connected;
    /**
     * Package-visible so the reader thread can mark the end of input. connect resets it, and
     * isConnected reports false once it is set.
     */
    volatile boolean disconnectDetected;
    private SessionConnection sessionConnection;
    private SessionChannelConnection channel;
    private OutputStream outputStream;

    public Ssh(SshParameters parameters) {
        Preconditions.checkNotNull(parameters);
        this.parameters = parameters;
    }

    public boolean getEcho() {
        return echo;
    }

    /**
     * Sets whether the pseudo-terminal echoes the input; it takes effect on the next connect.
     */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        Preconditions.checkNotNull(debugStream);
        this.debugStream = debugStream;
    }

    /**
     * Sets the time in milliseconds to wait for the connection to the server (0: as the parameters
     * say).
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addSshListener(SshListener listener) {
        listeners.addElement(listener);
    }

    public void removeSshListener(SshListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Connects, logs in, opens a shell on a pseudo-terminal and starts reading its output.
     */
    public synchronized void connect() throws SshException {
        // Fails while connected. Once the reader has marked a disconnect, isConnected is false and
        // connect may run again.
        Preconditions.checkState(!isConnected(), null);
        try {
            SshConfiguration configuration = SshConfiguration.defaultClientConfiguration();
            // setTimeout(5000) gives 5000 ms; 0 or a negative value falls back to the parameters'
            // connection timeout.
            long connectionTimeout = timeout > 0 ? timeout : parameters.getConnectionTimeout();
            Route route = new Route(new TransportAddress(parameters.getHostname(), parameters.getPort()), connectionTimeout);
            SocketOptions socketOptions = new SocketOptions(true, null, null, parameters.getSocketTrafficClass(),
                    parameters.getTcpNoDelay(), null, null, Time.millis(parameters.getReadingTimeout()));
            SessionConnector connector = new SessionConnector(
                    new SocketConnector(route, socketOptions),
                    configuration.identificationString,
                    configuration.publicKeyAlgorithms,
                    configuration.keyExchangeFactory,
                    configuration.encryptionFactory,
                    configuration.macFactory,
                    configuration.compressionFactory,
                    parameters.getHostKeyVerifier(),
                    authentication(),
                    configuration.initialWindowSize,
                    configuration.maxPacketSize,
                    logger);
            sessionConnection = connector.connect();
            channel = sessionConnection.openSessionChannel(false);
            // The echo mode is sent as 1 or 0 from the echo flag, so setEcho affects only later
            // connects.
            channel.pseudoTerminal("", COLUMNS, ROWS, 0, 0,
                    Collections.singletonList(new TerminalMode(ECHO, echo ? 1 : 0)), true);
            channel.shell(true);
        } catch (Exception e) {
            // Closes whatever was opened, channel first and then session, so a failed login or
            // channel request leaves nothing open; connected stays false.
            close();
            throw SshException.wrap(e);
        }
        // Assigned before connected is set, so a caller that sees a connected Ssh also finds the
        // stream.
        outputStream = new ConnectionOutputStream(channel);
        disconnectDetected = false;
        connected = true;
        // Started only after connected is true, because disconnect, which raiseDisconnectedEvent
        // calls, does nothing while connected is false.
        new Ssh$ReaderThread(this, new InputStreamReader(new ConnectionInputStream(channel), StandardCharsets.UTF_8)).start();
        // Raised after the reader starts, so shell output may reach listeners before this event
        // does.
        raiseEvent(new SshConnectedEvent(this, parameters.getHostname(), parameters.getPort()));
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isConnected() {
        // Becomes false as soon as the reader marks the end of input, even before disconnect has
        // run.
        return connected && !disconnectDetected;
    }

    public void disconnect() {
        // The check and the clearing of connected happen under the lock, so among concurrent
        // callers only the first one closes and notifies.
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            close();
        }
        // Listeners run without the lock held.
        raiseEvent(new SshDisconnectedEvent(this, parameters.getHostname(), parameters.getPort()));
    }

    /**
     * Reports that the server ended the connection.
     */
    void raiseDisconnectedEvent() {
        // Goes through disconnect, so an end from the server and a local disconnect raise the same
        // single event.
        disconnect();
    }

    void raiseEvent(SshEvent event) {
        // In debug mode, received text is also printed to the debug stream before the listeners
        // get it.
        if (debug && event instanceof SshDataReceivedEvent) {
            debugStream.print(((SshDataReceivedEvent) event).getData());
        }
        // Dispatches over a copy, so listeners added or removed during dispatch take effect from
        // the next event.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            event.accept((SshListener) copy.elementAt(i));
        }
    }

    /**
     * Stack traces are printed only in debug mode; otherwise the error is dropped.
     */
    void logError(Exception e) {
        if (debug) {
            e.printStackTrace(debugStream);
        }
    }

    /**
     * Chooses in this order: an explicit ClientAuthentication from the parameters; password and
     * key pair together, with the password component listed first; password only; key pair only;
     * otherwise none. For example, a password with no key pair gives password authentication.
     */
    private ClientAuthentication authentication() {
        String username = parameters.getUsername();
        if (parameters.getClientAuthentication() != null) {
            return parameters.getClientAuthentication();
        }
        if (parameters.getPassword() != null && parameters.getKeyPair() != null) {
            return new ComponentClientAuthentication(
                    PasswordClientAuthentication.defaultAuthentication(username, parameters.getPassword()),
                    PublicKeyClientAuthentication.defaultAuthentication(username, parameters.getPublicKeyAlgorithm(), parameters.getKeyPair()));
        }
        if (parameters.getPassword() != null) {
            return PasswordClientAuthentication.defaultAuthentication(username, parameters.getPassword());
        }
        if (parameters.getKeyPair() != null) {
            return PublicKeyClientAuthentication.defaultAuthentication(username, parameters.getPublicKeyAlgorithm(), parameters.getKeyPair());
        }
        return NoneClientAuthentication.defaultAuthentication(username);
    }

    /**
     * Closes the channel before the session and nulls each field, so it can run on a half-built
     * connection or run twice.
     */
    private void close() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (sessionConnection != null) {
            sessionConnection.close();
            sessionConnection = null;
        }
    }
}
