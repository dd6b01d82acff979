/*
 * Bundles a host PublicKey, a BigInteger f and a Signature, each passed through
 * Preconditions.checkNotNull, together with a mutable hostKeyBlob byte array; accept forwards the
 * message to SshMsgKexDhReply$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * This class corresponds to an SSH_MSG_KEXDH_REPLY; the codec keeps the host key blob for the exchange hash.
 */
public class SshMsgKexDhReply extends Message<SshMsgKexDhReply$Handler> {

    public final PublicKey hostKey;
    public final BigInteger f;
    public final Signature signature;
    /**
     * This field is neither final nor set by the constructor, so it stays null until other code
     * assigns it after construction.
     */
    public byte[] hostKeyBlob;

    public SshMsgKexDhReply(PublicKey hostKey, BigInteger f, Signature signature) {
        Preconditions.checkNotNull(hostKey);
        this.hostKey = hostKey;
        Preconditions.checkNotNull(f);
        this.f = f;
        Preconditions.checkNotNull(signature);
        this.signature = signature;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexDhReply$Handler.class;
    }

    @Override
    public void accept(SshMsgKexDhReply$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // hostKeyBlob is left out of the string; hostKey and signature are rendered by their own
        // toString methods.
        return getClass().getSimpleName() + '{' + hostKey + ", " + f + ", " + signature + '}';
    }
}
