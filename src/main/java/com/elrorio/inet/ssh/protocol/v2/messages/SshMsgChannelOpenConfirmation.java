/*
 * Immutable channel-open confirmation pairing the peer's channel number with the sender's own
 * channel number, window size and maximum packet size. handlerClass names the handler interface,
 * and accept calls it with this message and the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_OPEN_CONFIRMATION.
 */
public class SshMsgChannelOpenConfirmation extends Message<SshMsgChannelOpenConfirmation$Handler> {

    /**
     * The channel number from the open request being confirmed.
     */
    public final int recipientChannel;
    /**
     * The confirming side's own channel number for the same channel.
     */
    public final int senderChannel;
    public final long initialWindowSize;
    public final int maxPacketSize;

    public SshMsgChannelOpenConfirmation(int recipientChannel, int senderChannel, long initialWindowSize, int maxPacketSize) {
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelOpenConfirmation$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelOpenConfirmation$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + senderChannel + ", " + initialWindowSize + ", " + maxPacketSize + '}';
    }
}
