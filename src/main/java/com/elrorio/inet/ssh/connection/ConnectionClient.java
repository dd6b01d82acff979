/*
 * A client-side Connection that registers one PortHandler for a single channel type and starts
 * itself in its constructor. It then offers three ways to open traffic: direct TCP channels
 * through TcpChannel.createDirect, remote forwarded ports through the shared handler, and sessions
 * through SessionClient.create. The static initializer fills the strings array before any
 * constructor can run. The constructor uses entry 1 as the channel-type key, and openRemotePort
 * uses entry 0 as the prefix of its port-check message.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient extends Connection {

    /**
     * The same handler is both registered for incoming channel opens and used by openRemotePort,
     * so the ports opened here are the ones incoming opens are matched against.
     */
    protected final PortHandler handler = new PortHandler();
    /**
     * Filled once by the static block: index 0 is the message prefix for a rejected port, index 1
     * is the channel type the handler is registered under.
     */
    private static String[] strings;

    /**
     * The dispatcher and channel handler are set up before start(), so both are in place when the
     * connection starts.
     */
    public ConnectionClient(Transport transport, ConnectionConfiguration configuration) {
        super(transport, configuration);
        dispatcher = new Connection.Dispatcher();
        addChannelHandler(strings[1], handler);
        start();
    }

    public ProtocolVersion getServerVersion() {
        return transport.getServerVersion();
    }

    /**
     * Uses the local host's address with port 0 as the originating endpoint;
     * InetAddress.getLocalHost can throw UnknownHostException, which is an IOException.
     */
    public Channel openRemoteConnection(int localPort,int remotePort, ConnectionParameters targetMachine) throws IOException, ConnectionException {
        String ip = InetAddress.getLocalHost().getHostAddress();
        return openRemoteConnection(localPort, remotePort, targetMachine, new ConnectionParameters(ip, 0));
    }

    /**
     * Only targetMachine is checked for null here; localEndpoint goes to TcpChannel as given.
     */
    public Channel openRemoteConnection(int localPort, int remotePort, ConnectionParameters targetMachine, ConnectionParameters localEndpoint) throws IOException, ConnectionException {
        Checks.checkNotNull(targetMachine);
        return TcpChannel.createDirect(localPort,remotePort, targetMachine, localEndpoint,this);
    }

    public RemotePort openRemotePort(InetAddress address, int port) throws IOException,
            ConnectionException {
        Checks.checkNotNull(address);
        // The lower bound is 0, so port 0 passes; for port -1 the failure message is strings[0]
        // followed by "-1".
        Checks.checkMinimum(port, 0L, new StringBuffer(strings[0]).append(port).toString());

        return handler.getPortFor(address, port, this);
    }

    /**
     * Both ids are passed straight through; no range check is made here.
     */
    public SessionClient openSession(int id, int targetId) throws IOException, ConnectionException {
        return SessionClient.create(id, targetId, this);
    }

    // decodes the string constants
    static {
        String[] as = new String[2];

        // Each character is XORed with one of five keys picked by its index mod 5; index 7, for
        // example, gives 7 % 5 = 2 and uses 0x23.
        char[] flat = "".toCharArray();
        for (int i = 0; flat.length > i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x33);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x37);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x18);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0x27);
                    break;
            }
        }
        as[0] = new String(flat).intern();

        flat = "".toCharArray();
        for (int i = 0; flat.length > i; i++) {
            switch (i % 5) {
                case 0:
                    flat[i] = (char) (flat[i] ^ 0x33);
                    break;

                case 1:
                    flat[i] = (char) (flat[i] ^ 0x37);
                    break;

                case 2:
                    flat[i] = (char) (flat[i] ^ 0x23);
                    break;

                case 3:
                    flat[i] = (char) (flat[i] ^ 0x18);
                    break;

                default:
                    flat[i] = (char) (flat[i] ^ 0x27);
                    break;
            }
        }
        as[1] = new String(flat).intern();
        // The array is published only after both entries are set.
        strings = as;
    }
}
