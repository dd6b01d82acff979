/*
 * Channel-failure message that carries only the recipient channel number. handlerClass names the
 * handler interface, and accept calls that handler's handle with this message and the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_FAILURE.
 */
public class SshMsgChannelFailure extends Message<SshMsgChannelFailure$Handler> {

    public final int recipientChannel;

    public SshMsgChannelFailure(int recipientChannel) {
        this.recipientChannel = recipientChannel;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelFailure$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelFailure$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + recipientChannel + '}';
    }
}
