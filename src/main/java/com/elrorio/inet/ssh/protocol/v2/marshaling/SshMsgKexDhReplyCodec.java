/*
 * Marshals the Diffie-Hellman reply: a host key in a length-prefixed blob, then the mpint f, then
 * a signature. Key and signature formats are delegated to the two codecs given to the constructor.
 * Read and write both store the host key blob on the message, so the message holds exactly the key
 * bytes that went over the wire.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;

public class SshMsgKexDhReplyCodec implements Codec<Message> {

    /**
     * Handles only the key's inner encoding; StringCodec adds or strips the length prefix around
     * it.
     */
    private final Codec<PublicKey> hostKeyCodec;
    private final Codec<Signature> signatureCodec;

    public SshMsgKexDhReplyCodec(Codec<PublicKey> hostKeyCodec, Codec<Signature> signatureCodec) {
        Preconditions.checkNotNull(hostKeyCodec);
        this.hostKeyCodec = hostKeyCodec;
        Preconditions.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        byte[] hostKeyBlob = StringCodec.readValue(in);
        // Parsing from a stream over the blob alone keeps the key codec from reading into the
        // fields that follow, even if it leaves part of the blob unconsumed.
        PublicKey hostKey = hostKeyCodec.read(new ArrayInputStream(hostKeyBlob));
        BigInteger f = MpintCodec.readValue(in);
        Signature signature = signatureCodec.read(in);
        SshMsgKexDhReply msg = new SshMsgKexDhReply(hostKey, f, signature);
        msg.hostKeyBlob = hostKeyBlob;
        return msg;
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhReply msg = (SshMsgKexDhReply) message;
        // The key has to be encoded into a buffer first because the length prefix comes before the
        // key bytes. For example, a 151-byte encoding is written as length 151 and then the 151
        // bytes.
        ByteQueue queue = new ByteQueue();
        hostKeyCodec.write(msg.hostKey, queue);
        StringCodec.writeValue(queue.getBuffer(), 0, queue.size(), out);
        // Writing updates the message, so writing the same message object again replaces any blob
        // stored by an earlier read or write.
        msg.hostKeyBlob = queue.toByteArray();
        MpintCodec.writeValue(msg.f, out);
        signatureCodec.write(msg.signature, out);
    }

}
