package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * Handler for the {@link SshMsgRequestFailure}.
 */
public interface SshMsgRequestFailure$Handler extends Message$HandlerBase {

    /**
     * Invoked to handle an {@code SshMsgRequestFailure}.
     *
     * @param message an {@code SshMsgRequestFailure}, never {@code null}
     * @param connection the MessgeConnection which dispatched this message to the Handler.
     */
    public void handle(SshMsgRequestFailure message, WritableMessageConnection<Message> connection);
}
