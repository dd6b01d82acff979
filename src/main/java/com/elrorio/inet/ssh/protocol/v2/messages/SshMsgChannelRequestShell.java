/*
 * A channel request with no payload beyond the recipient channel and the reply flag held by
 * SshMsgChannelRequest. accept routes the message to SshMsgChannelRequestShell$Handler with the
 * connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that starts a shell.
 */
public class SshMsgChannelRequestShell extends SshMsgChannelRequest<SshMsgChannelRequestShell$Handler> {

    public SshMsgChannelRequestShell(int recipientChannel, boolean wantReply) {
        super(recipientChannel, wantReply);
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestShell$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestShell$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: channel 4 with wantReply true prints SshMsgChannelRequestShell{4, true}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + wantReply + '}';
    }
}
