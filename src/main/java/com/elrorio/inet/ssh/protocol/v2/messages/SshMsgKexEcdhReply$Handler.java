package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * Handler for the {@link SshMsgKexEcdhReply}.
 */
public interface SshMsgKexEcdhReply$Handler extends Message$HandlerBase {

    /**
     * Invoked to handle an {@code SshMsgKexEcdhReply}.
     *
     * @param message an {@code SshMsgKexEcdhReply}, never {@code null}
     * @param connection the MessgeConnection which dispatched this message to the Handler.
     */
    public void handle(SshMsgKexEcdhReply message, WritableMessageConnection<Message> connection);
}
