/*
 * Encodes and decodes the server's ECDH reply as a length-prefixed host key blob, the server's
 * ephemeral curve point, and then the signature. Both read and write store the exact blob bytes in
 * hostKeyBlob, so later users get the bytes as they crossed the wire rather than a fresh encoding.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhReply;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;


/**
 * Reads and writes an {@link SshMsgKexEcdhReply}, keeping the host key blob for the exchange hash.
 */
public class SshMsgKexEcdhReplyCodec implements Codec<Message> {

    private final Codec<PublicKey> hostKeyCodec;
    private final Codec<Signature> signatureCodec;
    private final String curveIdentifier;
    private final Object provider;

    /**
     * @param provider the provider name, a {@link java.security.Provider} or {@code null} for the default
     */
    public SshMsgKexEcdhReplyCodec(Codec<PublicKey> hostKeyCodec, Codec<Signature> signatureCodec, String curveIdentifier, Object provider) {
        Preconditions.checkNotNull(hostKeyCodec);
        this.hostKeyCodec = hostKeyCodec;
        Preconditions.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
        Preconditions.checkNotNull(curveIdentifier);
        this.curveIdentifier = curveIdentifier;
        this.provider = provider;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // The whole blob is read first; the key is then decoded from a separate stream, so
        // anything hostKeyCodec leaves unread inside the blob cannot shift the fields that follow.
        byte[] hostKeyBlob = StringCodec.readValue(in);
        PublicKey hostKey = hostKeyCodec.read(new ArrayInputStream(hostKeyBlob));
        // The point is decoded on the curve and provider given at construction.
        PublicKey qs = EcPublicKeyCodec.readValue(curveIdentifier, provider, in);
        Signature signature = signatureCodec.read(in);
        SshMsgKexEcdhReply msg = new SshMsgKexEcdhReply(hostKey, qs, signature);
        // Set after construction, because the constructor does not take the blob.
        msg.hostKeyBlob = hostKeyBlob;
        return msg;
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexEcdhReply msg = (SshMsgKexEcdhReply) message;
        ByteQueue queue = new ByteQueue();
        // The key is encoded into a queue first, so that its length is known for the string
        // prefix.
        hostKeyCodec.write(msg.hostKey, queue);
        // getBuffer can be longer than the content, so the range 0 to size is passed explicitly.
        StringCodec.writeValue(queue.getBuffer(), 0, queue.size(), out);
        // Written during write, so an outgoing message also carries the blob it was sent with.
        msg.hostKeyBlob = queue.toByteArray();
        EcPublicKeyCodec.writeValue(msg.qs, out);
        signatureCodec.write(msg.signature, out);
    }
}
