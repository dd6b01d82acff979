/*
 * A channel-open handler that keeps RemotePort objects in a synchronized list and routes incoming
 * channel-open messages to them by port number. getPortFor adds ports when callers ask for them,
 * and removePort takes them out. handle reads the requested port from the message data, finds the
 * first registered port with that number and lets it answer. Any failure along that path is turned
 * into an SshMsgChannelOpenFailure addressed to the sender's channel.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PortHandler implements ChannelRequestHandler {

    /**
     * The synchronized wrapper guards add and remove; iteration still has to hold the list's lock,
     * as findPort does.
     */
    private final List ports = Collections.synchronizedList(new ArrayList());
    public static final String CHANNEL_TYPE;
    /**
     * Set by the static block; findPort puts it in front of the missing port number.
     */
    private static String messagePrefix;

    private void addPort(RemotePort port) {
        Checks.checkNotNull(port);
        ports.add(port);
    }

    /**
     * Signals "not found" by throwing instead of returning null; getPortFor catches this to mean
     * that no port is registered yet.
     */
    private RemotePort findPort(int port) throws ConnectionException {
        // Iterating a Collections.synchronizedList without its lock can throw
        // ConcurrentModificationException if another thread adds or removes a port at the same
        // time.
        synchronized (ports) {
            Iterator iterator = ports.iterator();
            while (iterator.hasNext()) {
                RemotePort forwardedport = (RemotePort) iterator.next();
                if (port == forwardedport.getPort()) {
                    return forwardedport;
                }
            }
        }

        throw new ConnectionException(new StringBuffer(messagePrefix).append(port).toString());
    }

    /**
     * When alternateFlow is false, this returns the first registered port with that number or
     * creates, registers and returns a new one. When it is true, it returns an existing port or
     * null and never creates one. A match is by number only, so asking for a second address with
     * an already registered port number gives back the first RemotePort.
     */
    public RemotePort getPortFor(InetAddress address, int port, Connection connection) throws IOException, ConnectionException {
        RemotePort existingPort;
        try {
            existingPort = findPort(port);
        } catch (ConnectionException e) {
            // no port registered under this number yet
            existingPort = null;
        }
        RemotePort result = existingPort;
        if (!Connection.alternateFlow) {
            if (result == null) {
                // The RemotePort constructor sends a global request and can throw; in that case
                // nothing is added.
                existingPort = new RemotePort(address, port, connection);
                addPort(existingPort);
            }
            result = existingPort;
        }
        return result;
    }

    /**
     * The message data starts with an SSH string, which is read and discarded, followed by a
     * uint32 that is taken as the port.
     */
    private int readRequestedPort(SshMsgChannelOpen message) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(message.getData());
        SshString.readStringFrom(input);
        return SshUint32.readIntFrom(input);
    }

    /**
     * The catch covers both an unknown port and malformed data, answering with reason code 1 and
     * empty description and language strings. Otherwise the reply is whatever the port's handle
     * returns.
     */
    public Message handle(SshMsgChannelOpen message, Connection connection) {
        Message reply;
        try {
            RemotePort port = findPort(readRequestedPort(message));
            reply = port.handle(message);
        } catch (Exception e) {
            reply = new SshMsgChannelOpenFailure(message.getSenderChannel(),
                    1L, "", "");
        }
        return reply;
    }

    /**
     * RemotePort does not override equals in the shown code, so this removes by identity.
     */
    public void removePort(RemotePort port) {
        Checks.checkNotNull(port);
        ports.remove(port);
    }

    public PortHandler() {
    }

    // decodes the string constants
    static {
        // Same XOR-by-index-mod-5 scheme as the other classes, with this class's own five keys.
        char[] flat = "".toCharArray();
        int length;
        int temp;
        for (length = flat.length, temp = 0; length> temp; temp++) {
            switch (temp % 5) {
                case 0:
                    flat[temp] = (char) (flat[temp] ^ 0x1e);
                    break;

                case 1:
                    flat[temp] = (char) (flat[temp] ^ 5);
                    break;

                case 2:
                    flat[temp] = (char) (flat[temp] ^ 3);
                    break;

                case 3:
                    flat[temp] = (char) (flat[temp] ^ 0x79);
                    break;

                default:
                    flat[temp] = (char) (flat[temp] ^ 0x23);
                    break;
            }
        }

        String s = new String(flat);
        messagePrefix = s.intern();
        flat = "".toCharArray();
        temp = flat.length;
        for (int i = 0; temp> i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x1e);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 5);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 3);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x79);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;
            }
        }

        s = new String(flat);
        // The second string built becomes CHANNEL_TYPE, the final field that must be assigned
        // exactly once here.
        CHANNEL_TYPE = s.intern();
    }
}
