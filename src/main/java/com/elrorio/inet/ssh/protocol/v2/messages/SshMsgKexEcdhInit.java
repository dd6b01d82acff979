/*
 * Wraps a single PublicKey qc, checked by Preconditions.checkNotNull, and routes itself to
 * SshMsgKexEcdhInit$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.security.PublicKey;

/**
 * This class corresponds to an SSH_MSG_KEX_ECDH_INIT: the client's ephemeral public key.
 */
public class SshMsgKexEcdhInit extends Message<SshMsgKexEcdhInit$Handler> {

    /**
     * The field is typed as the generic java.security.PublicKey, so this class fixes no curve or
     * key algorithm.
     */
    public final PublicKey qc;

    public SshMsgKexEcdhInit(PublicKey qc) {
        Preconditions.checkNotNull(qc);
        this.qc = qc;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexEcdhInit$Handler.class;
    }

    @Override
    public void accept(SshMsgKexEcdhInit$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The key's own toString supplies the text inside the braces, so the output format depends
        // on the key implementation.
        return getClass().getSimpleName() + '{' + qc + '}';
    }
}
