/*
 * Callback for a received IdentificationString, given the connection it came on so the handler can
 * write a reply.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.i.connection.WritableMessageConnection;

public interface IdentificationString$Handler extends Message$HandlerBase {

    public abstract void handle(IdentificationString identificationString, WritableMessageConnection<Message> messageconnection);
}
