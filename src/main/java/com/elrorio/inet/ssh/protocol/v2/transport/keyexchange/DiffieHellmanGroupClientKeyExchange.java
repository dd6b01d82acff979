/*
 * Runs the client side of the group-exchange Diffie-Hellman handshake over a message connection.
 * It asks the server for a modulus within a size range and checks the group that comes back. It
 * then generates its own key pair, sends its public value, checks the server's reply and host key,
 * and derives the shared secret and exchange hash. Key generation, digests, secret encoding and
 * hash input layout come from the abstract base, configured with a provider given as a name or a
 * Provider object. The connection must be written and read in strict alternation: request, group,
 * init, reply.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.Preconditions;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.i.connection.ReadableMessageConnection;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * The client side of the Diffie Hellman Group Key Exchange protocol.
 */
public class DiffieHellmanGroupClientKeyExchange extends DiffieHellmanGroupKeyExchange implements ClientKeyExchange {
    /**
     * The default bounds are the modulus bit lengths of three built-in groups, so a default
     * exchange accepts sizes between the smallest and the largest of them and prefers the middle
     * one.
     */
    public static final int DEFAULT_MIN = DiffieHellmanGroup.GROUP_1.p.bitLength();
    public static final int DEFAULT_N = DiffieHellmanGroup.GROUP_14.p.bitLength();
    public static final int DEFAULT_MAX = DiffieHellmanGroup.GROUP_18.p.bitLength();

    /**
     * Hard limits that the constructor enforces on any bounds a caller chooses.
     */
    private static final int MIN_KEY_SIZE = 1024;
    private static final int MAX_KEY_SIZE = 8192;

    private final int minKeyBits;
    private final int preferredKeyBits;
    private final int maxKeyBits;
    private final boolean verifySignatures;

    /**
     * Each factory overload uses DEFAULT_MIN, DEFAULT_N and DEFAULT_MAX; they differ only in how
     * the codec factory and provider are supplied.
     */
    public static DiffieHellmanGroupClientKeyExchange defaultExchange(
        MessageCodec$Factory messageCodecFactory, 
        String hashAlgorithm, 
        boolean verifySignatures, 
        String providerName
    ) {
        return new DiffieHellmanGroupClientKeyExchange(
            messageCodecFactory,
            hashAlgorithm,
            providerName,
            DEFAULT_MIN,
            DEFAULT_N,
            DEFAULT_MAX,
            verifySignatures
        );
    }

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(
        MessageCodec$Factory messageCodecFactory, 
        String hashAlgorithm, 
        boolean verifySignatures, 
        Provider provider
    ) {
        return new DiffieHellmanGroupClientKeyExchange(
            messageCodecFactory,
            hashAlgorithm,
            provider,
            DEFAULT_MIN,
            DEFAULT_N,
            DEFAULT_MAX,
            verifySignatures
        );
    }

    /**
     * Builds the message codec factory from the same provider name, so message handling and the
     * crypto operations share one provider.
     */
    public static DiffieHellmanGroupClientKeyExchange defaultExchange(
        String hashAlgorithm, 
        boolean verifySignatures, 
        String providerName
    ) {
        return defaultExchange(
            DiffieHellmanKeyGroupExchangeMessages.defaultMessages(providerName), 
            hashAlgorithm, 
            verifySignatures,
            providerName
        );
    }

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(
        String hashAlgorithm, 
        boolean verifySignatures,
        Provider provider
    ) {
        return defaultExchange(
            DiffieHellmanKeyGroupExchangeMessages.defaultMessages(provider),
            hashAlgorithm,
            verifySignatures,
            provider
        );
    }

    /**
     * Falls back to the library's default provider.
     */
    public static DiffieHellmanGroupClientKeyExchange defaultExchange(String hashAlgorithm, boolean verifySignatures) {
        return defaultExchange(hashAlgorithm, verifySignatures, SecurityProviders.getDefaultProvider());
    }

    /**
     * provider is kept as an Object and dispatched on its runtime type: a String is used as a
     * provider name, a Provider object is used directly, and any other value, null included, takes
     * a branch that names no provider.
     */
    public DiffieHellmanGroupClientKeyExchange(
        MessageCodec$Factory codecFactory,
        String hashAlgorithm,
        Object provider,
        int minKeyBits,
        int preferredKeyBits,
        int maxKeyBits,
        boolean verifySignatures
    ) {
        super(codecFactory, hashAlgorithm, provider);

        // Requires 1024 <= min <= preferred <= max <= 8192; for example (2048, 2048, 2048) passes,
        // but (2048, 1024, 4096) is rejected because preferred is below min.
        Preconditions.checkArgument(
            MIN_KEY_SIZE <= minKeyBits && minKeyBits <= preferredKeyBits && preferredKeyBits <= maxKeyBits && maxKeyBits <= MAX_KEY_SIZE,
            strings4[4]
        );

        this.minKeyBits = minKeyBits;
        this.preferredKeyBits = preferredKeyBits;
        this.maxKeyBits = maxKeyBits;
        this.verifySignatures = verifySignatures;
    }

    @Override
    public KeyExchangeResult exchangeKeys(
        ReadableMessageConnection<Message> connection,
        ClientSession session,
        HostKeyVerificationService hostKeyVerificationService
    ) throws Exception {
        // Hands the session's current codec to the codec factory before the first group-exchange
        // message is written.
        codecFactory.update(session.messageCodec);

        connection.write(new SshMsgKexDhGexRequest(minKeyBits, preferredKeyBits, maxKeyBits));

        // The cast throws ClassCastException if the server answers with any other message type.
        SshMsgKexDhGexGroup gexGroup = (SshMsgKexDhGexGroup) connection.read();

        // The server picks the group, so its size is checked against what was requested; with
        // bounds 2048..8192, a 1024-bit p is refused here.
        int groupBits = gexGroup.p.bitLength();
        if (groupBits < minKeyBits || groupBits > maxKeyBits) {
            throw new Exception("Diffie-Hellman group size out of range: " + groupBits);
        }
        // A generator of 1 or p-1 would confine every public value to a subgroup of at most two
        // elements, so g must satisfy 1 < g < p-1.
        if (!withinGroupRange(gexGroup.g, gexGroup.p)) {
            throw new Exception("Invalid Diffie-Hellman group generator");
        }

        // x is the private exponent and e = g^x mod p is the public value sent to the server.
        KeyPair clientKeyPair = generateKeyPair(gexGroup.p, gexGroup.g);
        DHPrivateKey clientPrivateKey = (DHPrivateKey) clientKeyPair.getPrivate();
        DHPublicKey clientPublicKey = (DHPublicKey) clientKeyPair.getPublic();

        BigInteger x = clientPrivateKey.getX();
        BigInteger e = clientPublicKey.getY();

        connection.write(new SshMsgKexDhGexInit(e));

        SshMsgKexDhGexReply gexReply = (SshMsgKexDhGexReply) connection.read();

        // The same check is applied to the server's f before it is used, since an f of 1 or p-1
        // would make f^x take at most two values.
        if (!withinGroupRange(gexReply.f, gexGroup.p)) {
            throw new Exception("Invalid Diffie-Hellman server public value");
        }

        // The host key is checked against the remote address before any secret is derived or
        // returned.
        hostKeyVerificationService.assertKeyValid(connection.remoteAddress().inetAddress(), gexReply.hostKey);

        byte[] k = computeSharedSecret(x, gexReply.f, gexGroup.p);

        // The same digest instance used for the exchange hash is returned in the result.
        MessageDigestAdapter digest = hash();

        // These inputs must match the server's in order and value. The three bounds are the ones
        // sent in the request, not the actual size of p.
        byte h[] = exchangeHashFor(
            digest,
            session.clientIdentificationString,
            session.serverIdentificationString,
            session.clientKexInitMessage,
            session.serverKexInitMessage,
            gexReply.hostKeyBlob,
            minKeyBits,
            preferredKeyBits,
            maxKeyBits,
            gexGroup.p,
            gexGroup.g,
            e,
            gexReply.f,
            k
        );

        // When this is false, the signature over h is never checked, and the host key rests on the
        // verification service alone.
        if (verifySignatures) {
            verifySignature(h, gexReply.hostKey, gexReply.signature);
        }

        return new KeyExchangeResult(
            digest,
            k,
            h,
            gexReply.hostKey
        );
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(strings4[0]).append(hashAlgorithm).append('\'')
            .append(strings4[5]).append(provider).append('\'')
            .append(strings4[3]).append(minKeyBits)
            .append(strings4[1]).append(preferredKeyBits)
            .append(strings4[2]).append(maxKeyBits)
            .append('}')
            .toString();
    }

    /**
     * Builds the signer with the same provider dispatch as the base class. Because the signature
     * covers the exchange hash, any mismatch in the hash inputs shows up here as a failed check.
     */
    protected void verifySignature(byte[] hash, PublicKey hostKey, Signature signature) throws Exception {
        Signer signer;
        if (provider instanceof String) {
            signer = Signers.init(new ComponentSigner(), (String)provider);
        } else if (provider instanceof Provider) {
            signer = Signers.init(new ComponentSigner(), (Provider)provider);
        } else {
            signer = Signers.init(new ComponentSigner(), null);
        }

        signer.assertSignatureValid(hash, hostKey, signature);
    }

    /**
     * A null value fails the check. For example, with p = 23, values 2 through 21 pass, while 1,
     * 22 and any negative value fail.
     */
    private static boolean withinGroupRange(BigInteger value, BigInteger p) {
        // Check that 1 < value < p - 1
        return
            value != null &&
            value.compareTo(BigInteger.ONE) > 0 &&
            value.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }



    /**
     * Table of text used for the precondition message and the toString labels, filled once by the
     * static block below.
     */
    private static final String[] strings4;




    // Each encoded part starts with a chunk of the given length; every further chunk is prefixed with its length.
    static {
        String[] parts = { "", "" };
        int[] partKeys = { 24, 99 };
        int[] firstLengths = { 52, 22 };

        String[] decoded = new String[6];
        // Prefilling ensures that no slot is left null, even when fewer chunks are decoded than
        // there are slots.
        java.util.Arrays.fill(decoded, "");
        int j = 0;

        for (int i = 0; i < parts.length; ++i) {
            String part = parts[i];
            int length = firstLengths[i];
            int offset = 0;
            while (!part.isEmpty()) {
                char[] d = part.substring(offset, offset + length).toCharArray();
                for (int m = 0, n = d.length; m < n; ++m) {
                    // Each char is XORed with its part's key and with one of seven values picked
                    // by its position mod 7.
                    d[m] ^= partKeys[i] ^ (m % 7 == 0 ? 26 : m % 7 == 1 ? 56 : m % 7 == 2 ? 13 : m % 7 == 3 ? 21 : m % 7 == 4 ? 19 : m % 7 == 5 ? 38 : 73);
                }
                decoded[j++] = new String(d).intern();
                offset += length;
                if (offset >= part.length()) {
                    break;
                }
                // The char that follows a chunk gives the next chunk's length, and the offset
                // steps past that char.
                length = part.charAt(offset++);
            }
        }

        strings4 = decoded;
    }
}
