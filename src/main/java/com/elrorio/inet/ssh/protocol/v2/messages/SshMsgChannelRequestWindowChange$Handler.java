/*
 * Callback that SshMsgChannelRequestWindowChange.accept invokes with the message and the writable
 * connection, giving this request its own typed handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

public interface SshMsgChannelRequestWindowChange$Handler extends Message$HandlerBase {

    void handle(SshMsgChannelRequestWindowChange message, WritableMessageConnection<Message> connection);
}
