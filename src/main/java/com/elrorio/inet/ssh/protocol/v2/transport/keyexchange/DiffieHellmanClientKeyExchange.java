/*
 * Runs the client side of an SSH Diffie-Hellman key exchange over a fixed group. Static factories
 * pick a group's prime and generator and an entry from a string table built at class load, then
 * pass these and a signer source to the superclass constructor. exchangeKeys generates a key pair,
 * sends the public value, reads the server reply and checks the host key through the verification
 * service. It then range-checks the server's value, derives the shared secret and the exchange
 * hash, and verifies the host signature if required. The signer source is stored as an Object and
 * is resolved by its type only when a signature is checked.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Digest;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.i.connection.ReadableMessageConnection;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Both ClientKeyExchange entry points are exchangeKeys and the factory methods; group parameters,
 * hashing and secret computation come from the DiffieHellmanKeyExchange superclass.
 */
public class DiffieHellmanClientKeyExchange extends DiffieHellmanKeyExchange implements ClientKeyExchange {

    /**
     * When false, exchangeKeys skips the signature check on the exchange hash. The host key is
     * still passed to the HostKeyVerificationService either way.
     */
    protected final boolean hostKeySignatureVerificationRequired;

    // encoded string table, decoded once on class load
    private static final String[] STRINGS;

    static {
        // The table has six slots, and count runs across both phases, so phase 1 entries are
        // stored after those of phase 0. A seventh chunk would overflow the array and fail class
        // initialisation. Any slot the loop never writes keeps the value set by Arrays.fill.
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // blobs, keys and firstChunkLengths are parallel arrays indexed by phase, so each must
        // have one entry per blob.
        String[] blobs = {"", ""};
        int[] keys = {54, 116};
        int[] firstChunkLengths = {4, 6};
        for (int phase = 0; phase < blobs.length; phase++) {
            String blob = blobs[phase];
            int length = blob.length();
            int chunkLength = firstChunkLengths[phase];
            // index starts at -1 because each pass increments it first. On the first pass this
            // lands on 0; on later passes it steps over the length character that comes before the
            // chunk.
            int index = -1;
            while (length > 0) {
                index++;
                decoded[count++] = decode(blob.substring(index, index + chunkLength), keys[phase]);
                // After a chunk, index points at the next length character, or past the end.
                // Example: first chunk length 4 in a 10-character blob takes [0,4); the character
                // at 4 gives the next length, say 5; the next pass takes [5,10), index becomes 10,
                // and the loop stops. A blob of length 0 is skipped entirely.
                if ((index += chunkLength) >= length) {
                    break;
                }
                // each further chunk is prefixed by its length
                chunkLength = blob.charAt(index);
            }
        }
        STRINGS = decoded;
    }

    /**
     * XORs each character with the phase key combined with a mask chosen by position. XOR reverses
     * itself, so applying decode twice with the same key returns the input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every seven characters, so position 8 uses the same mask as
            // position 1.
            switch (i % 7) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning lets equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }

    /**
     * Overloads that take a MessageCodec$Factory call the constructor directly; the others first
     * build the default message codec from the same signer name or Provider. The same pattern
     * holds for every group factory below.
     */
    public static DiffieHellmanClientKeyExchange group1Sha1(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_1.p, DiffieHellmanGroup.GROUP_1.g, STRINGS[2], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group1Sha1(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_1.p, DiffieHellmanGroup.GROUP_1.g, STRINGS[2], hostKeySignatureVerificationRequired, signerProvider);
    }

    /**
     * The signer name is used twice: once to build the default messages and once as the signer
     * source for signature checks.
     */
    public static DiffieHellmanClientKeyExchange group1Sha1(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group1Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group1Sha1(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group1Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    /**
     * Overloads without a signer argument use the default security Provider from
     * SecurityProviders.
     */
    public static DiffieHellmanClientKeyExchange group1Sha1(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group1Sha1(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    public static DiffieHellmanClientKeyExchange group14Sha1(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, STRINGS[0], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group14Sha1(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, STRINGS[2], hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group14Sha1(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group14Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group14Sha1(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group14Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group14Sha1(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group14Sha1(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    public static DiffieHellmanClientKeyExchange group14Sha256(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, STRINGS[4], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group14Sha256(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, STRINGS[5], hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group14Sha256(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group14Sha256(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group14Sha256(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group14Sha256(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group14Sha256(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group14Sha256(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    public static DiffieHellmanClientKeyExchange group15Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_15.p, DiffieHellmanGroup.GROUP_15.g, STRINGS[3], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group15Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_15.p, DiffieHellmanGroup.GROUP_15.g, STRINGS[3], hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group15Sha512(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group15Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group15Sha512(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group15Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group15Sha512(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group15Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    public static DiffieHellmanClientKeyExchange group16Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_16.p, DiffieHellmanGroup.GROUP_16.g, STRINGS[1], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group16Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_16.p, DiffieHellmanGroup.GROUP_16.g, STRINGS[3], hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group16Sha512(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group16Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group16Sha512(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group16Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group16Sha512(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group16Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    public static DiffieHellmanClientKeyExchange group17Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_17.p, DiffieHellmanGroup.GROUP_17.g, STRINGS[3], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group17Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_17.p, DiffieHellmanGroup.GROUP_17.g, STRINGS[3], hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group17Sha512(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group17Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group17Sha512(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group17Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group17Sha512(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group17Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    public static DiffieHellmanClientKeyExchange group18Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, String signerName) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_18.p, DiffieHellmanGroup.GROUP_18.g, STRINGS[3], hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group18Sha512(MessageCodec$Factory codecFactory, boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return new DiffieHellmanClientKeyExchange(codecFactory, DiffieHellmanGroup.GROUP_18.p, DiffieHellmanGroup.GROUP_18.g, STRINGS[3], hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group18Sha512(boolean hostKeySignatureVerificationRequired, String signerName) {
        return DiffieHellmanClientKeyExchange.group18Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerName), hostKeySignatureVerificationRequired, signerName);
    }

    public static DiffieHellmanClientKeyExchange group18Sha512(boolean hostKeySignatureVerificationRequired, Provider signerProvider) {
        return DiffieHellmanClientKeyExchange.group18Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(signerProvider), hostKeySignatureVerificationRequired, signerProvider);
    }

    public static DiffieHellmanClientKeyExchange group18Sha512(boolean hostKeySignatureVerificationRequired) {
        return DiffieHellmanClientKeyExchange.group18Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
    }

    /**
     * signerProvider is typed Object so that one constructor serves both String and Provider
     * factories. verifySignature tells the two apart at run time with instanceof.
     */
    public DiffieHellmanClientKeyExchange(MessageCodec$Factory codecFactory, BigInteger p, BigInteger g, String algorithm, boolean hostKeySignatureVerificationRequired, Object signerProvider) {
        super(codecFactory, p, g, algorithm, signerProvider);
        this.hostKeySignatureVerificationRequired = hostKeySignatureVerificationRequired;
    }

    @Override
    public KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection,
                                    ClientSession session,
                                       HostKeyVerificationService hostKeyVerificationService) throws Exception {
        // The codec factory is updated from the session codec before any message is written or
        // read, so the INIT and REPLY messages use the session's current codec.
        codecFactory.update(session.messageCodec);
        // client
        KeyPair clientKeys = generateKeyPair();
        // x stays local and is passed only to computeSharedSecret. e is the public value sent in
        // SSH_MSG_KEXDH_INIT and later fed into the exchange hash.
        BigInteger x = ((DHPrivateKey) clientKeys.getPrivate()).getX();
        BigInteger e = ((DHPublicKey) clientKeys.getPublic()).getY();
        // client - SSH_MSG_KEXDH_INIT
        connection.write(new SshMsgKexDhInit(e));
        // response
        SshMsgKexDhReply reply = (SshMsgKexDhReply) connection.read();
        // The host key is checked against the remote address before any shared secret is derived,
        // so a rejected key ends the exchange early. The cast above throws ClassCastException if
        // the server sends any other message type.
        hostKeyVerificationService.assertKeyValid(connection.remoteAddress().inetAddress(), reply.hostKey);
        // shared secret
        BigInteger f = reply.f;
        // The modulus is read from the generated key's own parameters, which match the group p
        // passed to the constructor.
        BigInteger modulus = ((DHPublicKey) clientKeys.getPublic()).getParams().getP();
        // Requires 1 < f < p-1. With p = 23, f = 1 and f = 22 are rejected, while f = 5 passes. A
        // null f from the reply is rejected as well, before any arithmetic is done on it.
        if (f == null || f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(modulus.subtract(BigInteger.ONE)) >= 0) {
            throw new InvalidKeyException("Invalid DH public value f");
        }
        // The shared secret comes from the client's private x and the server's f. It is returned
        // as bytes for both hashing and the result.
        byte[] k = computeSharedSecret(x, f);
        Digest digest = hash();
        // The argument order defines the exchange hash input: client and server identification
        // strings, the two KEXINIT messages, the host key blob, e, f, then k. Changing it changes
        // h.
        byte[] h = exchangeHashFor(digest, session.clientIdentificationString, session.serverIdentificationString, session.clientKexInitMessage, session.serverKexInitMessage, reply.hostKeyBlob, e, f, k);
        // The signature covers h, so it can only be checked after the exchange hash has been
        // computed.
        if (hostKeySignatureVerificationRequired) {
            verifySignature(h, reply.hostKey, reply.signature);
        }
        // The same Digest instance used for h is returned, together with k, h and the host key, so
        // later steps use the same hash algorithm.
        return new KeyExchangeResult(digest, k, h, reply.hostKey);
    }

    /**
     * A new ComponentSigner is set up on each call from the stored signer source; nothing is
     * cached between exchanges.
     */
    protected void verifySignature(byte[] h, PublicKey hostKey, Signature signature) throws Exception {
        Signer signer;
        // The checks mirror the two constructor paths: a String is passed as a provider name and a
        // Provider as an instance.
        if (provider instanceof String) {
            signer = Signers.init(new ComponentSigner(), (String) provider);
        } else if (provider instanceof Provider) {
            signer = Signers.init(new ComponentSigner(), (Provider) provider);
        } else {
            // Any other source, including null, passes null to Signers.init, leaving the choice of
            // provider to that method.
            signer = Signers.init(new ComponentSigner(), null);
        }
        signer.assertSignatureValid(h, hostKey, signature);
    }

}
