/*
 * Holds an integer exit code for a channel. The constructor has no reply flag parameter. accept
 * dispatches the message to SshMsgChannelRequestExitStatus$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that returns the exit status of the command; it wants no reply.
 */
public class SshMsgChannelRequestExitStatus extends SshMsgChannelRequest<SshMsgChannelRequestExitStatus$Handler> {

    public final int exitStatus;

    public SshMsgChannelRequestExitStatus(int recipientChannel, int exitStatus) {
        // wantReply is fixed to false here, so no instance of this class can ask for a reply.
        super(recipientChannel, false);
        this.exitStatus = exitStatus;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestExitStatus$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestExitStatus$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // wantReply is left out: channel 3 with status 0 prints SshMsgChannelRequestExitStatus{3,
        // 0}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + exitStatus + '}';
    }
}
