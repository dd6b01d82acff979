/*
 * Channel-open failure message holding the recipient channel, a numeric reason, a description and
 * a language tag. The reason can be given raw or as a ChannelOpenFailureReason. accept passes the
 * message to its handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_OPEN_FAILURE.
 */
public class SshMsgChannelOpenFailure extends Message<SshMsgChannelOpenFailure$Handler> {

    public final int recipientChannel;
    /**
     * Kept as a raw int, so codes that have no ChannelOpenFailureReason constant can still be
     * carried.
     */
    public final int reasonCode;
    public final String description;
    public final String languageTag;

    /**
     * Both strings must be non-null. Callers with nothing to say pass empty strings rather than
     * null.
     */
    public SshMsgChannelOpenFailure(int recipientChannel, int reasonCode, String description, String languageTag) {
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        Preconditions.checkNotNull(description);
        this.description = description;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    /**
     * The enum is reduced to its code; SSH_OPEN_UNKNOWN_CHANNEL_TYPE gives 3.
     */
    public SshMsgChannelOpenFailure(int recipientChannel, ChannelOpenFailureReason reason, String description, String languageTag) {
        this(recipientChannel, reason.code, description, languageTag);
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelOpenFailure$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelOpenFailure$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + reasonCode + ", " + description + ", " + languageTag + '}';
    }
}
