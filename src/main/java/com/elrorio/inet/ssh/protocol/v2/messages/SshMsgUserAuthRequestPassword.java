/*
 * Adds a single password string to the inherited username and service name, and dispatches to
 * SshMsgUserAuthRequestPassword$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_USERAUTH_REQUEST of the password method.
 */
public class SshMsgUserAuthRequestPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPassword$Handler> {

    public final String password;

    /**
     * The superclass constructor checks username and serviceName before the password is checked;
     * an empty password passes.
     */
    public SshMsgUserAuthRequestPassword(String username, String serviceName, String password) {
        super(username, serviceName);
        Preconditions.checkNotNull(password);
        this.password = password;
    }

    @Override
    public Class handlerClass() {
        // Returns the interface type of the handler that accept calls, which matches the type
        // argument given to SshMsgUserAuthRequest.
        return SshMsgUserAuthRequestPassword$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestPassword$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + ", " + password + '}';
    }
}
