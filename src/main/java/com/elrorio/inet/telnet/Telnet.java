/*
 * Opens a socket, wraps it in a TelnetInputStream that is given this object and a
 * TelnetOutputStream, then starts the reader thread on the input. Events reach the listeners in
 * the Vector through fire, which walks a snapshot. commandRead uses the shared input and output
 * streams, so it needs a prior connect. disconnect closes the socket once and reports it once.
 */
package com.elrorio.inet.telnet;

import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * A Telnet connection. The server's text goes to the listeners as data events, read by a
 * {@link Telnet$TelnetReader} daemon thread; the server's option requests are answered in
 * {@link #commandRead(int)}. No option is supported here: each one offered or asked for is refused.
 */
public class Telnet {

    /**
     * Command byte values from the Telnet protocol.
     */
    static final int SE = 240;
    static final int SB = 250;
    static final int WILL = 251;
    static final int WONT = 252;
    static final int DO = 253;
    static final int DONT = 254;
    static final int IAC = 255;

    // the obfuscation flag the package's classes test: non-null runs the real path
    private static final String[] flags = new String[0];

    private final String host;
    private final int port;
    // null: the platform's charset
    private String characterSet;
    private Socket socket;
    private TelnetInputStream input;
    private TelnetOutputStream output;
    /**
     * Volatile so that isConnected, polled from other threads, sees disconnect at once.
     */
    private volatile boolean connected;
    private boolean debug;
    private PrintStream debugStream = System.out;
    private final Vector listeners = new Vector();

    public Telnet(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static String[] getFlags() {
        return flags;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    /**
     * Opens the connection, waiting at most timeout milliseconds (0: no limit), and starts reading.
     */
    public synchronized void connect(int timeout) throws IOException {
        Socket socket = TimedSocket.getSocket(host, port, timeout);
        try {
            input = new TelnetInputStream(this, socket.getInputStream());
            output = new TelnetOutputStream(socket.getOutputStream(), characterSet);
        } catch (IOException e) {
            // The half-built connection is closed; socket and connected are left unset, so
            // isConnected stays false.
            socket.close();
            throw e;
        }
        this.socket = socket;
        connected = true;
        // The connected event fires before the reader starts, so listeners get it before any data
        // event from that reader.
        fire(listener -> listener.connected(new TelnetConnectedEvent(this)));
        Thread reader = new Thread(new Telnet$TelnetReader(this, input));
        // A daemon thread, so an open connection does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public TelnetOutputStream getOutputStream() {
        return output;
    }

    public void disconnect() {
        // The check and the clear share one lock, so only the first caller closes the socket and
        // fires the disconnected event.
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        fire(listener -> listener.disconnected(new TelnetDisconnectedEvent(this)));
    }

    /**
     * Handles the command that followed an IAC: option requests are refused, subnegotiations skipped.
     */
    public void commandRead(int command) throws IOException {
        InputStream in = input.getStream();
        // Only SB, WILL, WONT, DO and DONT (250 to 254) carry an option byte; any other command is
        // ignored.
        if (command < SB || command > DONT) {
            return;
        }
        int code = in.read();
        // At end of stream no option byte follows, so nothing is answered or fired.
        if (code == -1) {
            return;
        }
        TelnetOption option = new TelnetOption(code);
        switch (command) {
            case DO:
                // DO is refused with WONT; for option 24 this sends the bytes 255 252 24, and the
                // reply goes out before the listeners hear of it.
                reply(WONT, option);
                fire(listener -> listener.doOption(new DoOptionEvent(option)));
                break;
            case WILL:
                reply(DONT, option);
                fire(listener -> listener.willOption(new WillOptionEvent(option)));
                break;
            // A DONT or WONT gets no reply, only an event.
            case DONT:
                fire(listener -> listener.dontOption(new DontOptionEvent(option)));
                break;
            case WONT:
                fire(listener -> listener.wontOption(new WontOptionEvent(option)));
                break;
            default:
                // subnegotiation: its data runs to IAC SE
                int last = 0;
                int b;
                // IAC IAC is an escaped 255 data byte, so last is reset to 0; for the bytes 255
                // 255 240 the loop does not stop at 240. The subnegotiation data is dropped.
                while ((b = in.read()) != -1 && !(last == IAC && b == SE)) {
                    last = (last == IAC && b == IAC) ? 0 : b;
                }
                // Fired even when the stream ended before IAC SE.
                fire(listener -> listener.doSubOption(new DoSubOptionEvent(option)));
        }
    }

    private void reply(int answer, TelnetOption option) throws IOException {
        output.twrite(new byte[] {(byte) IAC, (byte) answer, (byte) option.getOptionCode()});
    }

    public void fireDataReceived(String data) {
        if (debug) {
            debugStream.print(data);
        }
        TelnetDataReceivedEvent event = TelnetDataReceivedFactory.getDataReceivedEvent(this, data);
        fire(listener -> listener.dataReceived(event));
    }

    public void debug(String message) {
        if (debug) {
            debugStream.println(message);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void addTelnetListener(TelnetListener listener) {
        listeners.addElement(listener);
    }

    public void removeTelnetListener(TelnetListener listener) {
        listeners.removeElement(listener);
    }

    private void fire(Consumer<TelnetListener> call) {
        // A snapshot, so a listener that adds or removes listeners during the call (as
        // TelnetTask.complete does) does not disturb the loop.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            call.accept((TelnetListener) copy.elementAt(i));
        }
    }
}
