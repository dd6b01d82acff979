/*
 * Direct TCP/IP channel-open request. To the inherited window and packet fields it adds the target
 * host and port and the originator's address and port. accept passes it to its dedicated handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_OPEN of a direct TCP/IP channel.
 */
public class SshMsgChannelOpenDirectTcpIp extends SshMsgChannelOpen<SshMsgChannelOpenDirectTcpIp$Handler> {

    public final String host;
    public final int port;
    public final String originatorAddress;
    public final int originatorPort;

    /**
     * Only host and originatorAddress are checked for null. Ports are stored as given, with no
     * range check.
     */
    public SshMsgChannelOpenDirectTcpIp(int senderChannel, long initialWindowSize, int maxPacketSize, String host, int port, String originatorAddress, int originatorPort) {
        super(senderChannel, initialWindowSize, maxPacketSize);
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        Preconditions.checkNotNull(originatorAddress);
        this.originatorAddress = originatorAddress;
        this.originatorPort = originatorPort;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelOpenDirectTcpIp$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelOpenDirectTcpIp$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Inherited fields come first, then target and originator, in constructor order.
        return getClass().getSimpleName() + '{' + senderChannel + ", " + initialWindowSize + ", " + maxPacketSize + ", " + host + ", " + port + ", " + originatorAddress + ", " + originatorPort + '}';
    }
}
