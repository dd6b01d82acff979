/*
 * Extends the inherited username and service name with a key algorithm name, a PublicKey and a
 * Signature, each passed through Preconditions.checkNotNull, and forwards itself to
 * SshMsgUserAuthRequestPublicKeySignature$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.security.PublicKey;

/**
 * An SSH_MSG_USERAUTH_REQUEST of the public key method, with signature.
 */
public class SshMsgUserAuthRequestPublicKeySignature extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKeySignature$Handler> {

    public final String publicKeyAlgorithm;
    public final PublicKey publicKey;
    /**
     * Signature resolves to a type in this package, not java.security.Signature, because only
     * java.security.PublicKey is imported.
     */
    public final Signature signature;

    public SshMsgUserAuthRequestPublicKeySignature(String username, String serviceName, String publicKeyAlgorithm, PublicKey publicKey, Signature signature) {
        super(username, serviceName);
        Preconditions.checkNotNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Preconditions.checkNotNull(publicKey);
        this.publicKey = publicKey;
        Preconditions.checkNotNull(signature);
        this.signature = signature;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthRequestPublicKeySignature$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestPublicKeySignature$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // All five fields appear in constructor order, with the key and the signature rendered by
        // their own toString methods.
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + ", " + publicKeyAlgorithm + ", " + publicKey + ", " + signature + '}';
    }
}
