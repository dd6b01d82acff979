/*
 * A port forwarded from the remote side. The constructor sends the OPEN_REQUEST global request
 * with the encoded address and port, then checks or adopts the port the server reports. accept
 * blocks on this object's monitor until a pending channel appears or the port is closed, and both
 * handle and close call notifyAll to wake it. close marks the port closed once and sends
 * CLOSE_REQUEST without asking for a reply, ignoring any failure.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemotePort {

    private final InetAddress address;
    /**
     * Not final because updatePort replaces a requested 0 with the port the server assigns.
     */
    private int port;
    private final Connection connection;
    /**
     * Channels waiting to be accepted; accept takes them from the front.
     */
    private final List pendingChannels = Collections.synchronizedList(new ArrayList());
    /**
     * Volatile so isClosed sees a close made on another thread without taking the monitor.
     */
    private volatile boolean closed;

    /**
     * With alternateFlow false and port 0, the server's value is adopted: a request for 0 answered
     * with 40000 leaves port at 40000. With a nonzero port, or with alternateFlow true, the reply
     * must match: a request for 2222 answered with 2223 throws, and the message carries 2222.
     */
    private void updatePort(SshMsgRequestSuccess response) throws IOException, ConnectionException {
        boolean connection = Connection.alternateFlow;
        ByteArrayInputStream input = new ByteArrayInputStream(response.getData());
        int newPort = SshUint32.readIntFrom(input);
        int temp;
        label0:
        {
            temp = port;
            if (!connection) {
                if(temp!=0)
                    break label0;
                port = newPort;
                if (!connection) {
                    return;
                }
            }
            temp = port;
        }
        if (temp != newPort) {
            throw new ConnectionException(new StringBuffer(strings[0]).append(port).toString());
        } else {
            return;
        }
    }

    /**
     * Synchronized because wait needs the monitor. The loop re-checks the queue after every
     * wake-up and swallows interruption, and a closed port throws even when channels are still
     * queued.
     */
    public synchronized Channel accept() throws IOException {
        boolean connection = Connection.alternateFlow;
        while (pendingChannels.isEmpty()) {
            if (isClosed() || connection) {
                break;
            }
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        boolean flag = (isClosed());
        if (flag || connection) {
            throw new IOException(strings[1]);
        } else {
            return (Channel) pendingChannels.remove(0);
        }
    }

    /**
     * The early return makes a second close send nothing further; the request goes out with
     * want-reply false, and exceptions are dropped.
     */
    public void close() {
        boolean flag = Connection.alternateFlow;
        if (!flag) {
            if (isClosed()) {
                return;
            }
            closed = true;
            // wakes a thread that waits in accept
            synchronized (this) {
                notifyAll();
            }
        }
        try {
            connection.globalRequest(CLOSE_REQUEST, false, encodeAddress());
        } catch (Exception e) {
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Writes the host address text as an SSH string in charset strings[2], followed by the port as
     * a uint32. After updatePort this carries the server-assigned port.
     */
    private byte[] encodeAddress() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        SshString.writeByteArrayTo(address.getHostAddress().getBytes(strings[2]), output);
        SshUint32.writeIntTo(port, output);
        return output.toByteArray();
    }

    /**
     * Only wakes threads waiting in accept, which then re-check the queue; it returns null as the
     * reply.
     */
    public synchronized Message handle(SshMsgChannelOpen request) {
        notifyAll();
        return null;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The request is sent with want-reply true, and the response goes to updatePort, so
     * construction fails if the server reports a different nonzero port.
     */
    public RemotePort(InetAddress address, int port, Connection connection) throws IOException, ConnectionException {
        this.closed = false;
        Checks.checkNotNull(address);
        Checks.checkNotNull(connection);
        this.address = address;
        this.port = port;
        this.connection = connection;
        SshMsgRequestSuccess response = connection.globalRequest(OPEN_REQUEST, true, encodeAddress());
        updatePort(response);
    }

    public static final String OPEN_REQUEST;
    public static final String CLOSE_REQUEST;
    public static final String ANY_HOST;
    /**
     * 0 is the value updatePort treats as "take whatever port the server assigns".
     */
    public static final int ANY_PORT = 0;

    /**
     * Index 0 is the port-mismatch message prefix, index 1 the accept-on-closed message, and index
     * 2 the charset used by encodeAddress.
     */
    private static String[] strings;

    // decodes the string constants
    static {
        String[] as = new String[3];

        // Strings are built in order CLOSE_REQUEST, OPEN_REQUEST, ANY_HOST, then strings[0..2],
        // each by XORing every character with a key chosen by its index mod 5.
        char[] flat = "".toCharArray();
        int length;
        int temp;
        for (length = flat.length, temp = 0; length> temp; temp++) {
            switch (temp % 5) {
                case 0:
                    flat[temp] = (char) (flat[temp] ^ 0x23);
                    break;

                case 1:
                    flat[temp] = (char) (flat[temp] ^ 0x38);
                    break;

                case 2:
                    flat[temp] = (char) (flat[temp] ^ 0x1f);
                    break;

                case 3:
                    flat[temp] = (char) (flat[temp] ^ 0x4a);
                    break;

                default:
                    flat[temp] = (char) (flat[temp] ^ 0xa);
                    break;
            }
        }
        String str = new String(flat);
        CLOSE_REQUEST = str.intern();


        flat = "".toCharArray();
        temp = flat.length;
        for (int i = 0; temp> i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x38);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x1f);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x4a);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0xa);
                    break;
            }
        }

        str = new String(flat);
        OPEN_REQUEST = str.intern();


        flat = "".toCharArray();
        temp = flat.length;
        for (int i = 0; temp> i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x38);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x1f);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x4a);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0xa);
                    break;
            }
        }

        str = new String(flat);
        ANY_HOST = str.intern();


        flat = "".toCharArray();
        temp = flat.length;
        for (int i = 0; temp> i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x38);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x1f);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x4a);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0xa);
                    break;
            }
        }

        str = new String(flat);
        as[0] = str.intern();


        flat = "".toCharArray();
        temp = flat.length;
        for (int i = 0; temp> i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x38);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x1f);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x4a);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0xa);
                    break;
            }
        }

        str = new String(flat);
        as[1] = str.intern();


        flat = "".toCharArray();
        temp = flat.length;
        for (int i = 0; temp> i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x38);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x1f);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x4a);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0xa);
                    break;
            }
        }

        str = new String(flat);
        as[2] = str.intern();
        // Assigned last, so strings is never seen partly filled once class initialisation
        // finishes.
        strings = as;
    }
}
