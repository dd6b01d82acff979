/*
 * Holds only a recipient channel. It extends Message directly, not a request base class. accept
 * passes the message to SshMsgChannelSuccess$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_SUCCESS.
 */
public class SshMsgChannelSuccess extends Message<SshMsgChannelSuccess$Handler> {

    public final int recipientChannel;

    public SshMsgChannelSuccess(int recipientChannel) {
        this.recipientChannel = recipientChannel;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelSuccess$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelSuccess$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: recipient channel 7 prints SshMsgChannelSuccess{7}.
        return getClass().getSimpleName() + '{' + recipientChannel + '}';
    }
}
