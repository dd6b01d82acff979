/*
 * Holds a numeric reason code, a description and a language tag. The message can be built from a
 * raw code or from a DisconnectReason; both paths end in the same null checks. accept dispatches
 * the message to SshMsgDisconnect$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_DISCONNECT.
 */
public class SshMsgDisconnect extends Message<SshMsgDisconnect$Handler> {

    public final int reasonCode;
    public final String description;
    public final String languageTag;

    public SshMsgDisconnect(int reasonCode, String description, String languageTag) {
        this.reasonCode = reasonCode;
        Preconditions.checkNotNull(description);
        this.description = description;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    /**
     * This unwraps reason.code and delegates, so the raw-code constructor does the null checks. A
     * null reason fails on the field access before those checks run.
     */
    public SshMsgDisconnect(DisconnectReason reason, String description, String languageTag) {
        this(reason.code, description, languageTag);
    }

    @Override
    public Class handlerClass() {
        return SshMsgDisconnect$Handler.class;
    }

    @Override
    public void accept(SshMsgDisconnect$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Only the code is printed, not the reason's name. Example: code 11, description bye and
        // tag en print SshMsgDisconnect{11, bye, en}.
        return getClass().getSimpleName() + '{' + reasonCode + ", " + description + ", " + languageTag + '}';
    }
}
