/*
 * Extends the shared username and service name with a language tag and a list of submethod names,
 * and dispatches to SshMsgUserAuthRequestKeyboardInteractive$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.List;

/**
 * An SSH_MSG_USERAUTH_REQUEST of the keyboard-interactive method.
 */
public class SshMsgUserAuthRequestKeyboardInteractive extends SshMsgUserAuthRequest<SshMsgUserAuthRequestKeyboardInteractive$Handler> {

    public final String languageTag;
    public final List<String> subMethods;

    public SshMsgUserAuthRequestKeyboardInteractive(String username, String serviceName, String languageTag, List<String> subMethods) {
        // The superclass constructor checks username and serviceName first, before languageTag or
        // subMethods are examined.
        super(username, serviceName);
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
        Preconditions.checkNotNull(subMethods);
        this.subMethods = subMethods;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthRequestKeyboardInteractive$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestKeyboardInteractive$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Inherited fields print before this class's own, e.g.
        // SshMsgUserAuthRequestKeyboardInteractive{user, ssh-connection, , []} for an empty tag
        // and an empty list.
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + ", " + languageTag + ", " + subMethods + '}';
    }
}
