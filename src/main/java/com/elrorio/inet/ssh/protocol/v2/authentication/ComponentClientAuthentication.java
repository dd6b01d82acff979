package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

/**
 * Tries its authentications in turn until one succeeds. A method the server refuses
 * ({@link ClientAuthentication$InvalidCredentialsException}) or accepts only in part
 * ({@link ClientAuthentication$PartialSuccessException}) moves on to the next one; when none is left,
 * the outcome of the last one is thrown.
 */
public class ComponentClientAuthentication implements ClientAuthentication {

    private final ClientAuthentication[] authentications;

    public ComponentClientAuthentication(ClientAuthentication... authentications) {
        Preconditions.checkNotNull(authentications);
        this.authentications = authentications;
    }

    @Override
    public void applyTo(TransportConnection connection, String service) throws Exception {
        Exception outcome = new ClientAuthentication$InvalidCredentialsException();
        for (ClientAuthentication authentication : authentications) {
            try {
                authentication.applyTo(connection, service);
                return;
            } catch (ClientAuthentication$PartialSuccessException | ClientAuthentication$InvalidCredentialsException e) {
                outcome = e;
            }
        }
        throw outcome;
    }
}
