/*
 * Adds a public key algorithm name and a PublicKey to the inherited fields, has no signature field
 * unlike SshMsgUserAuthRequestPublicKeySignature, and dispatches to
 * SshMsgUserAuthRequestPublicKey$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.security.PublicKey;

/**
 * An SSH_MSG_USERAUTH_REQUEST of the public key method, without signature.
 */
public class SshMsgUserAuthRequestPublicKey extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKey$Handler> {

    /**
     * The algorithm name is kept separately from the key and is not checked against it here.
     */
    public final String publicKeyAlgorithm;
    public final PublicKey publicKey;

    public SshMsgUserAuthRequestPublicKey(String username, String serviceName, String publicKeyAlgorithm, PublicKey publicKey) {
        super(username, serviceName);
        Preconditions.checkNotNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Preconditions.checkNotNull(publicKey);
        this.publicKey = publicKey;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthRequestPublicKey$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestPublicKey$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Prints the four fields in constructor order, with the key rendered by its own toString.
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + ", " + publicKeyAlgorithm + ", " + publicKey + '}';
    }
}
