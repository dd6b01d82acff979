/*
 * Authenticates by public key in one round trip: init prepares the session's message codec, then
 * authenticate signs, sends the request and checks the server's answer. The signed bytes come from
 * encoding the unsigned request through the session codec, setting its signature flag byte to 1,
 * and putting the session identifier in front as a length-prefixed string. The user name,
 * algorithm identifier and public key go into both that encoding and the request actually sent, so
 * the two must be built from the same fields.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.ByteQueue;

import java.nio.ByteBuffer;
import java.security.KeyPair;

/**
 * Public key authentication: the request carries the public key and a signature, made with the private key,
 * of the session identifier followed by the request itself.
 */
public class PublicKeyClientAuthentication extends AbstractClientAuthentication {

    /**
     * Sent in the request and also part of the signed bytes.
     */
    private final String username;
    private final PublicKeyAlgorithm publicKeyAlgorithm;
    /**
     * The public half travels in the request; the private half only signs.
     */
    private final KeyPair keyPair;

    /**
     * Uses the default codec factory from PasswordPublicKeyAuthenticationMessages.
     */
    public static PublicKeyClientAuthentication defaultAuthentication(final String username,
            final PublicKeyAlgorithm publicKeyAlgorithm, final KeyPair keyPair) {
        return new PublicKeyClientAuthentication(PasswordPublicKeyAuthenticationMessages.defaultMessages(), username,
                publicKeyAlgorithm, keyPair);
    }

    public PublicKeyClientAuthentication(final MessageCodec$Factory codecFactory, final String username,
            final PublicKeyAlgorithm publicKeyAlgorithm, final KeyPair keyPair) {
        super(codecFactory);
        // Every argument here is rejected when null; codecFactory is handed to the superclass.
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Preconditions.checkNotNull(keyPair);
        this.keyPair = keyPair;
    }

    @Override
    public void applyTo(final TransportConnection connection, final String service) throws Exception {
        // init must run first, because both signedData and the write below encode through the
        // session's message codec.
        init(connection);
        authenticate(connection, service);
    }

    @Override
    protected void init(final TransportConnection connection) {
        super.init(connection);
        // Passes the session's own codec to the factory's update, so this connection's codec is
        // the one set up.
        codecFactory.update(connection.session().messageCodec);
    }

    private void authenticate(final TransportConnection connection, final String service) throws Exception {
        // Signs the bytes from signedData with the private key, under the algorithm identifier
        // that is also sent in the request.
        Signature signature = Signers.init(new ComponentSigner(), SecurityProviders.getDefaultProvider())
                .sign(signedData(connection, service), publicKeyAlgorithm.identifier, keyPair.getPrivate());
        connection.write(new SshMsgUserAuthRequestPublicKeySignature(username, service, publicKeyAlgorithm.identifier,
                keyPair.getPublic(), signature));
        // Reads the server's reply and passes it to assertSuccess, which under
        // ClientAuthentication's contract returns on acceptance and throws otherwise.
        assertSuccess(receive(connection));
    }

    // The session identifier, then the request as the session's codec writes it, with its signature flag set.
    private byte[] signedData(final TransportConnection connection, final String service) throws Exception {
        ByteQueue request = new ByteQueue();
        connection.session().messageCodec.write(new SshMsgUserAuthRequestPublicKey(username, service,
                publicKeyAlgorithm.identifier, keyPair.getPublic()), request);
        byte[] requestBytes = request.toByteArray();
        // Starts past the single leading byte that comes before the user name.
        int offset = 1;
        for (int i = 0; i < 3; i++) {
            // skips the user name, the service name and the method name
            offset += 4 + ByteBuffer.wrap(requestBytes).getInt(offset);
        }
        // The loop leaves offset on the boolean flag after the method name; setting it to 1 makes
        // the bytes match a request that carries a signature.
        requestBytes[offset] = 1;

        ByteQueue data = new ByteQueue();
        // The session identifier is written length-prefixed, ahead of the raw request bytes.
        StringCodec.writeValue(connection.session().sessionId, data);
        data.write(requestBytes);
        return data.toByteArray();
    }
}
