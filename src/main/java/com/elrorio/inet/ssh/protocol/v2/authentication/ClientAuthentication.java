package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;

/**
 * One way of authenticating the client to the server's authentication service.
 */
public interface ClientAuthentication {

    /**
     * Authenticates over the connection for the given service; returns when the server accepts,
     * throws {@link ClientAuthentication$PartialSuccessException} when it accepts this method but needs more,
     * {@link ClientAuthentication$InvalidCredentialsException} when it refuses.
     */
    void applyTo(TransportConnection connection, String service) throws Exception;
}
