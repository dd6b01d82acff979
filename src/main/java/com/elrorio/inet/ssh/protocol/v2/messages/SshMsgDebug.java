/*
 * Holds a display flag, a debug text and a language tag. Both strings are null-checked in the
 * constructor. accept routes the message to SshMsgDebug$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_DEBUG.
 */
public class SshMsgDebug extends Message<SshMsgDebug$Handler> {

    public final boolean alwaysDisplay;
    public final String message;
    public final String languageTag;

    public SshMsgDebug(boolean alwaysDisplay, String message, String languageTag) {
        this.alwaysDisplay = alwaysDisplay;
        Preconditions.checkNotNull(message);
        this.message = message;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    @Override
    public Class handlerClass() {
        return SshMsgDebug$Handler.class;
    }

    @Override
    public void accept(SshMsgDebug$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: alwaysDisplay false, message rekey and tag en print SshMsgDebug{false, rekey,
        // en}. The text is printed unquoted.
        return getClass().getSimpleName() + '{' + alwaysDisplay + ", " + message + ", " + languageTag + '}';
    }
}
