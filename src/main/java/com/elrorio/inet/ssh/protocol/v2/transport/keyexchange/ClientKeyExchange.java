package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.util.i.connection.ReadableMessageConnection;

/**
 * The client side of one key exchange method: runs it over the connection and returns its result.
 */
public interface ClientKeyExchange {

    KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection, ClientSession session,
                                   HostKeyVerificationService hostKeyVerificationService) throws Exception;
}
