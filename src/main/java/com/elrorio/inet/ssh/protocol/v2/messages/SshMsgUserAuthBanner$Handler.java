/*
 * Callback with one method, extending Message$HandlerBase, that SshMsgUserAuthBanner.accept calls
 * with the message and the writable message connection it received.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.WritableMessageConnection;

public interface SshMsgUserAuthBanner$Handler extends Message$HandlerBase {

    void handle(SshMsgUserAuthBanner message, WritableMessageConnection<Message> connection);
}
