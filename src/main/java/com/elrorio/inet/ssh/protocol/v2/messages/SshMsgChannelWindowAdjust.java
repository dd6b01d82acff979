/*
 * Stores a recipient channel and a byte count to add to that channel's window. accept dispatches
 * the message to SshMsgChannelWindowAdjust$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_WINDOW_ADJUST.
 */
public class SshMsgChannelWindowAdjust extends Message<SshMsgChannelWindowAdjust$Handler> {

    public final int recipientChannel;
    /**
     * This is a long, so a count above Integer.MAX_VALUE fits. The constructor applies no range
     * check.
     */
    public final long bytesToAdd;

    public SshMsgChannelWindowAdjust(int recipientChannel, long bytesToAdd) {
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelWindowAdjust$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelWindowAdjust$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + bytesToAdd + '}';
    }
}
