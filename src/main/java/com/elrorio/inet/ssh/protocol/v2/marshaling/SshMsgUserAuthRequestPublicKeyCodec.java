/*
 * Encodes the publickey method body. The body has a boolean saying whether a signature is present,
 * the key algorithm name, the public key as a nested byte string, and a signature when the boolean
 * is true. The two codecs given at construction handle the key and signature formats. The key is
 * wrapped: read takes its bytes as one string and decodes them separately, and write first encodes
 * the key into a ByteQueue so its length is known before the string is written. The signature
 * codec works directly on the outer stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class SshMsgUserAuthRequestPublicKeyCodec implements SshMsgUserAuthRequestCodec$MethodCodec {

    /**
     * Handles only the key's own bytes, never the string length around them.
     */
    private final Codec<PublicKey> publicKeyCodec;
    private final Codec<Signature> signatureCodec;

    public SshMsgUserAuthRequestPublicKeyCodec(Codec<PublicKey> publicKeyCodec, Codec<Signature> signatureCodec) {
        Preconditions.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Preconditions.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public SshMsgUserAuthRequest read(InputStream inputStream, String username, String serviceName) throws IOException {
        if (BooleanCodec.readBoolean(inputStream)) {
            String publicKeyAlgorithm = StringCodec.readUsAsciiValue(inputStream);
            byte[] publicKeyValue = StringCodec.readValue(inputStream);
            // Parsing from a separate ArrayInputStream keeps the key codec inside the blob. The
            // outer stream stays just after the key string, ready for the signature.
            PublicKey publicKey = publicKeyCodec.read(new ArrayInputStream(publicKeyValue));
            // The signature is read from the outer stream after the key, so its codec must consume
            // exactly its own bytes.
            Signature signature = signatureCodec.read(inputStream);
            return new SshMsgUserAuthRequestPublicKeySignature(username, serviceName, publicKeyAlgorithm, publicKey, signature);
        } else {
            // The unsigned layout is the same minus the trailing signature, and the result is a
            // key-only request.
            String publicKeyAlgorithm = StringCodec.readUsAsciiValue(inputStream);
            byte[] publicKeyValue = StringCodec.readValue(inputStream);
            PublicKey publicKey = publicKeyCodec.read(new ArrayInputStream(publicKeyValue));
            return new SshMsgUserAuthRequestPublicKey(username, serviceName, publicKeyAlgorithm, publicKey);
        }
    }

    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream outputStream) throws IOException {
        // The signed layout is written only when MessageCodec.isFlagSet() is false and the message
        // is a signature request. Otherwise the unsigned branch casts to
        // SshMsgUserAuthRequestPublicKey.
        if (!MessageCodec.isFlagSet() && message instanceof SshMsgUserAuthRequestPublicKeySignature) {
            SshMsgUserAuthRequestPublicKeySignature request = (SshMsgUserAuthRequestPublicKeySignature) message;
            BooleanCodec.writeBoolean(true, outputStream);
            StringCodec.writeUsAsciiValue(request.publicKeyAlgorithm, outputStream);
            ByteQueue publicKeyQueue = new ByteQueue();
            publicKeyCodec.write(request.publicKey, publicKeyQueue);
            // Writes the first size() bytes of the queue's buffer as the key string.
            StringCodec.writeValue(publicKeyQueue.getBuffer(), 0, publicKeyQueue.size(), outputStream);
            // The signature goes last and straight to the outer stream, matching the order read
            // expects.
            signatureCodec.write(request.signature, outputStream);
        } else {
            SshMsgUserAuthRequestPublicKey request = (SshMsgUserAuthRequestPublicKey) message;
            BooleanCodec.writeBoolean(false, outputStream);
            StringCodec.writeUsAsciiValue(request.publicKeyAlgorithm, outputStream);
            ByteQueue publicKeyQueue = new ByteQueue();
            publicKeyCodec.write(request.publicKey, publicKeyQueue);
            StringCodec.writeValue(publicKeyQueue.getBuffer(), 0, publicKeyQueue.size(), outputStream);
        }
    }

}
