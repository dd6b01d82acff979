/*
 * Receives decoded extended-data channel messages along with the connection on which replies can
 * be written.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

public interface SshMsgChannelExtendedData$Handler extends Message$HandlerBase {

    void handle(SshMsgChannelExtendedData message, WritableMessageConnection<Message> connection);
}
