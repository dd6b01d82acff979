/*
 * Wraps a list of response strings and passes itself to SshMsgUserAuthInfoResponse$Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.List;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_INFO_RESPONSE.
 */
public class SshMsgUserAuthInfoResponse extends Message<SshMsgUserAuthInfoResponse$Handler> {

    public final List<String> responses;

    public SshMsgUserAuthInfoResponse(List<String> responses) {
        Preconditions.checkNotNull(responses);
        // The list reference is stored as passed, and nothing here ties its length to the prompt
        // count of any SshMsgUserAuthInfoRequest.
        this.responses = responses;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthInfoResponse$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthInfoResponse$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + responses + '}';
    }
}
