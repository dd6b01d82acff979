/*
 * Carries a message with no fields and dispatches it in two steps: handlerClass names the handler
 * type to look up, and accept calls that handler's handle with this message and the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_SUCCESS.
 */
public class SshMsgUserAuthSuccess extends Message<SshMsgUserAuthSuccess$Handler> {

    public SshMsgUserAuthSuccess() {
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthSuccess$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthSuccess$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + '}';
    }
}
