/*
 * Single-method callback, extending Message$HandlerBase, that SshMsgKexDhGexRequest.accept invokes
 * with the message and the writable message connection it received.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

public interface SshMsgKexDhGexRequest$Handler extends Message$HandlerBase {

    void handle(SshMsgKexDhGexRequest message, WritableMessageConnection<Message> connection);
}
