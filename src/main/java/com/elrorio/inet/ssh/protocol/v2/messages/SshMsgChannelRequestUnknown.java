/*
 * Fallback channel request that keeps the request type string and its undecoded payload bytes,
 * both null-checked. The channel and reply flag live in SshMsgChannelRequest. accept dispatches
 * the message to SshMsgChannelRequestUnknown$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST without codec, with its raw request data.
 */
public class SshMsgChannelRequestUnknown extends SshMsgChannelRequest<SshMsgChannelRequestUnknown$Handler> {

    public final String requestType;
    public final byte[] data;

    /**
     * The argument order differs from the other request classes: requestType comes between
     * recipientChannel and wantReply.
     */
    public SshMsgChannelRequestUnknown(int recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(recipientChannel, wantReply);
        Preconditions.checkNotNull(requestType);
        this.requestType = requestType;
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestUnknown$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestUnknown$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Only the payload length is printed. Example: channel 2, type x-test, no reply and 0
        // bytes print SshMsgChannelRequestUnknown{2, x-test, false, 0}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + requestType + ", " + wantReply + ", " + data.length + '}';
    }
}
