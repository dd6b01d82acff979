/*
 * Records a list of authentication method names together with a partial-success flag, and forwards
 * itself to SshMsgUserAuthFailure$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.List;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_FAILURE.
 */
public class SshMsgUserAuthFailure extends Message<SshMsgUserAuthFailure$Handler> {

    public final List<String> authentications;
    public final boolean partialSuccess;

    public SshMsgUserAuthFailure(List<String> authentications, boolean partialSuccess) {
        Preconditions.checkNotNull(authentications);
        // The list is stored by reference, without a copy, so later changes the caller makes to it
        // show through this message; an empty list is accepted.
        this.authentications = authentications;
        this.partialSuccess = partialSuccess;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthFailure$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthFailure$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For List.of("publickey", "password") and false, this prints
        // SshMsgUserAuthFailure{[publickey, password], false}.
        return getClass().getSimpleName() + '{' + authentications + ", " + partialSuccess + '}';
    }
}
