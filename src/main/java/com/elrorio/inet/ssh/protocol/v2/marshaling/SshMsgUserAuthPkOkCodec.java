/*
 * Marshals a public-key-accepted reply: a US-ASCII algorithm name followed by the public key as a
 * length-prefixed blob. The key's own encoding is delegated to the injected key codec, which reads
 * from and writes into a separate buffer rather than the message stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;


public class SshMsgUserAuthPkOkCodec implements Codec<Message> {

    private final Codec<PublicKey> publicKeyCodec;

    public SshMsgUserAuthPkOkCodec(Codec<PublicKey> publicKeyCodec) {
        Preconditions.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        String publicKeyAlgorithm = StringCodec.readUsAsciiValue(in);
        byte[] publicKeyBlob = StringCodec.readValue(in);
        // The blob is decoded from its own in-memory stream, so the key codec cannot read past the
        // blob's length into the rest of the message.
        PublicKey publicKey = publicKeyCodec.read(new ArrayInputStream(publicKeyBlob));
        return new SshMsgUserAuthPkOk(publicKeyAlgorithm, publicKey);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthPkOk msg = (SshMsgUserAuthPkOk) message;
        StringCodec.writeUsAsciiValue(msg.publicKeyAlgorithm, out);
        // The key is first encoded into a ByteQueue so its length is known before the
        // length-prefixed string is written. Only the first queue.size() bytes of the buffer go
        // out.
        ByteQueue queue = new ByteQueue();
        publicKeyCodec.write(msg.publicKey, queue);
        StringCodec.writeValue(queue.getBuffer(), 0, queue.size(), out);
    }
}
