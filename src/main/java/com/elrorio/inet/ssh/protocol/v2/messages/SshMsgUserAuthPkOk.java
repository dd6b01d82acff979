/*
 * Pairs a public key algorithm name with a PublicKey, both checked by Preconditions.checkNotNull,
 * and dispatches to SshMsgUserAuthPkOk$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.security.PublicKey;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_PK_OK.
 */
public class SshMsgUserAuthPkOk extends Message<SshMsgUserAuthPkOk$Handler> {

    /**
     * This name is stored independently of publicKey; nothing in this class checks that it matches
     * the key's own algorithm.
     */
    public final String publicKeyAlgorithm;
    public final PublicKey publicKey;

    public SshMsgUserAuthPkOk(String publicKeyAlgorithm, PublicKey publicKey) {
        Preconditions.checkNotNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Preconditions.checkNotNull(publicKey);
        this.publicKey = publicKey;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthPkOk$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthPkOk$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The key part comes from the PublicKey implementation's toString, so its form varies with
        // the key provider.
        return getClass().getSimpleName() + '{' + publicKeyAlgorithm + ", " + publicKey + '}';
    }
}
