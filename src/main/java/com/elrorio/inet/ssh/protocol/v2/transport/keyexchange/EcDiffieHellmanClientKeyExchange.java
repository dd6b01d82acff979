package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhReply;
import com.elrorio.util.i.connection.ReadableMessageConnection;

import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

/**
 * Client-side EC Diffie-Hellman key exchange implementation.
 */
public class EcDiffieHellmanClientKeyExchange extends EcDiffieHellmanKeyExchange implements ClientKeyExchange {

    protected final boolean hostKeySignatureVerificationRequired;

    /**
     * Instantiates a new EC Diffie-Hellman client key exchange instance.
     * @param curveIdentifier                      the identifier of the elliptic curve
     * @param hostKeySignatureVerificationRequired the host key signature verification required
     * @param provider                             the additional provider for Cryptographic Services
     */
    public EcDiffieHellmanClientKeyExchange(String curveIdentifier, boolean hostKeySignatureVerificationRequired,
                                            Object provider) {
        super(curveIdentifier, provider);
        this.hostKeySignatureVerificationRequired = hostKeySignatureVerificationRequired;
    }

    /**
     * Will exchange keys and return resulting key exchange result object
     *
     * @param connection                  the connection
     * @param session                     the client session
     * @param hostKeyVerificationService the host key verification service
     * @return key exchange result object
     * @throws Exception if keys could not be exchanged
     */
    @Override
    public KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection, ClientSession session,
                                          HostKeyVerificationService hostKeyVerificationService) throws Exception {

        codecFactory.update(session.messageCodec);

        KeyPair keyPair = generateKeyPair();

        connection.write(new SshMsgKexEcdhInit(keyPair.getPublic()));

        SshMsgKexEcdhReply ecdhReply = (SshMsgKexEcdhReply) connection.read();

        hostKeyVerificationService.assertKeyValid(connection.remoteAddress().inetAddress(), ecdhReply.hostKey);

        byte[] sharedSecret = computeSharedSecret(keyPair, ecdhReply.qs);
        MessageDigestAdapter hash = hashFor(keyPair.getPublic());
        byte[] exchangeHash = exchangeHashFor(
                hash, session.clientIdentificationString, session.serverIdentificationString,
                session.clientKexInitMessage, session.serverKexInitMessage,
                ecdhReply.hostKeyBlob, keyPair.getPublic(), ecdhReply.qs, sharedSecret);

        if (hostKeySignatureVerificationRequired) {
            verifySignature(exchangeHash, ecdhReply.hostKey, ecdhReply.signature);
        }

        return new KeyExchangeResult(hash, sharedSecret, exchangeHash, ecdhReply.hostKey);
    }

    protected void verifySignature(byte[] exchangeHash, PublicKey hostKey, Signature signature) throws Exception {
        Signer signer = provider instanceof String
                ? Signers.init(new ComponentSigner(), (String) provider)
                : provider instanceof Provider
                    ? Signers.init(new ComponentSigner(), (Provider) provider)
                    : Signers.init(new ComponentSigner(), null);

        signer.assertSignatureValid(exchangeHash, hostKey, signature);
    }

}
