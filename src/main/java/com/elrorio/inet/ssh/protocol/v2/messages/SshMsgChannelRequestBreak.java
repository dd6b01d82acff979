/*
 * Holds a channel request with a break duration in milliseconds. The recipient channel and reply
 * flag are kept by SshMsgChannelRequest. accept routes the message to
 * SshMsgChannelRequestBreak$Handler together with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that sends a break.
 */
public class SshMsgChannelRequestBreak extends SshMsgChannelRequest<SshMsgChannelRequestBreak$Handler> {

    /**
     * The duration is stored without a range check, so zero or negative values pass through.
     */
    public final int breakLengthMillis;

    public SshMsgChannelRequestBreak(int recipientChannel, boolean wantReply, int breakLengthMillis) {
        super(recipientChannel, wantReply);
        this.breakLengthMillis = breakLengthMillis;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestBreak$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestBreak$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: channel 0, wantReply true and 500 ms print SshMsgChannelRequestBreak{0, true,
        // 500}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + wantReply + ", " + breakLengthMillis + '}';
    }
}
