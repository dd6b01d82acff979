/*
 * Adds no fields to the base request: it carries only the username and service name, and routes
 * itself to SshMsgUserAuthRequestNone$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_USERAUTH_REQUEST of the "none" method.
 */
public class SshMsgUserAuthRequestNone extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNone$Handler> {

    public SshMsgUserAuthRequestNone(String username, String serviceName) {
        super(username, serviceName);
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthRequestNone$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestNone$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For user "user" and service "ssh-connection", this gives SshMsgUserAuthRequestNone{user,
        // ssh-connection}.
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + '}';
    }
}
