package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * Handler for the {@link SshMsgServiceAccept}.
 */
public interface SshMsgServiceAccept$Handler extends Message$HandlerBase {

    /**
     * Invoked to handle an {@code SshMsgServiceAccept}.
     *
     * @param message an {@code SshMsgServiceAccept}, never {@code null}
     */
    void handle(SshMsgServiceAccept message, WritableMessageConnection connection);
}
