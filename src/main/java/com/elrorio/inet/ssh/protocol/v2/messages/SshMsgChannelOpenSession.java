/*
 * Session channel-open request that adds no fields to the common open parameters. Its type alone
 * routes it, through handlerClass and accept, to the session handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_OPEN of a session channel.
 */
public class SshMsgChannelOpenSession extends SshMsgChannelOpen<SshMsgChannelOpenSession$Handler> {

    /**
     * All three values go straight to the base class. Nothing is validated here.
     */
    public SshMsgChannelOpenSession(int senderChannel, long initialWindowSize, int maxPacketSize) {
        super(senderChannel, initialWindowSize, maxPacketSize);
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelOpenSession$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelOpenSession$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + senderChannel + ", " + initialWindowSize + ", " + maxPacketSize + '}';
    }
}
