/*
 * Holds a banner message text and a language tag, both passed through Preconditions.checkNotNull,
 * and dispatches to SshMsgUserAuthBanner$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_BANNER.
 */
public class SshMsgUserAuthBanner extends Message<SshMsgUserAuthBanner$Handler> {

    public final String message;
    public final String languageTag;

    /**
     * The arguments go only through Preconditions.checkNotNull; empty strings, including an empty
     * language tag, are stored as given.
     */
    public SshMsgUserAuthBanner(String message, String languageTag) {
        Preconditions.checkNotNull(message);
        this.message = message;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthBanner$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthBanner$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The message text is inserted without escaping, so any line breaks it contains carry into
        // the printed string.
        return getClass().getSimpleName() + '{' + message + ", " + languageTag + '}';
    }
}
