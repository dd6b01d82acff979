/*
 * Holds a channel request naming a signal. The constructor null-checks the name, and accept passes
 * the message to SshMsgChannelRequestSignal$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that delivers a signal; it wants no reply.
 */
public class SshMsgChannelRequestSignal extends SshMsgChannelRequest<SshMsgChannelRequestSignal$Handler> {

    public final String signalName;

    public SshMsgChannelRequestSignal(int recipientChannel, String signalName) {
        // The reply flag is fixed to false; no constructor accepts one.
        super(recipientChannel, false);
        Preconditions.checkNotNull(signalName);
        this.signalName = signalName;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestSignal$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestSignal$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // wantReply is omitted because it is fixed. Example: channel 1 with signal INT prints
        // SshMsgChannelRequestSignal{1, INT}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + signalName + '}';
    }
}
