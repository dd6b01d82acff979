/*
 * Supplies the shared machinery for group Diffie-Hellman exchanges: key pair generation for a
 * given modulus and generator, mpint encoding of the shared secret, the exchange hash over the
 * handshake transcript, digest creation and host key blob encoding. Each crypto operation chooses
 * its implementation from the runtime type of the provider field. A String is a provider name, a
 * Provider object is used directly, and any other value takes a branch with no named provider.
 * Subclasses drive the protocol and call generateKeyPair, computeSharedSecret, hash and
 * exchangeHashFor in that order.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Digest;
import com.elrorio.crypto.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodecs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.ByteQueue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * codecFactory and hashAlgorithm must be non-null and are fixed at construction; provider may be
 * null.
 */
public abstract class DiffieHellmanGroupKeyExchange {
    protected static final String KEY_ALGORITHM;
    /**
     * Upper bound on retries in generateKeyPair; once all 1000 pairs fail validation, it throws.
     */
    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 1000;

    protected final MessageCodec$Factory codecFactory;
    protected final String hashAlgorithm;
    protected final Object provider;

    public DiffieHellmanGroupKeyExchange(MessageCodec$Factory codecFactory, String hashAlgorithm, Object provider) {
        Preconditions.checkNotNull(codecFactory);
        this.codecFactory = codecFactory;

        Preconditions.checkNotNull(hashAlgorithm);
        this.hashAlgorithm = hashAlgorithm;

        this.provider = provider;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(strings[3]).append(hashAlgorithm).append('\'')
            .append(strings[4]).append(provider).append('\'')
            .append('}')
            .toString();
    }

    /**
     * The algorithm name comes from the text table, and the provider dispatch decides which
     * getInstance overload is used.
     */
    protected KeyPair generateKeyPair(BigInteger p, BigInteger g) throws Exception {
        KeyPairGenerator generator;
        if (provider instanceof String) {
            generator = KeyPairGenerator.getInstance(
                strings[0], 
                (String)provider
            );
        } else if (provider instanceof Provider) {
            generator = KeyPairGenerator.getInstance(
                strings[1], 
                (Provider)provider
            );
        } else {
            generator = KeyPairGenerator.getInstance(strings[1]);
        }

        // Initializing with the server's p and g ties every generated pair to that group.
        DHParameterSpec parameterSpec = new DHParameterSpec(p, g);
        generator.initialize(parameterSpec);

        // Retries because a generated pair may still carry a public value outside (1, p-1).
        for (int i = 0; i < MAX_KEY_GENERATION_ATTEMPTS; ++i) {
            KeyPair keyPair = generator.genKeyPair();

            if (keyPairValid(keyPair, p)) {
                return keyPair;
            }
        }

        throw new Exception(strings[2]);
    }

    /**
     * Uses the same open range as the client-side check: with p = 23, public values 2 through 21
     * are accepted.
     */
    protected boolean keyPairValid(KeyPair keyPair, BigInteger p) {
        BigInteger publicValue = ((DHPublicKey)keyPair.getPublic()).getY();

        // Check that 1 < publicValue < p - 1 

        return
            publicValue.compareTo(BigInteger.ONE) > 0 &&
            publicValue.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    /**
     * Creates a new digest on each call, so no digest state is shared between exchanges.
     */
    protected MessageDigestAdapter hash() throws Exception {
        if (provider instanceof String) {
            return MessageDigestAdapter.createWithProviderName(
                hashAlgorithm, 
                (String)provider
            );
        } else if (provider instanceof Provider) {
            return MessageDigestAdapter.createWithProvider(
                hashAlgorithm, 
                (Provider)provider
            );
        } else {
            return MessageDigestAdapter.createWithProviderName(hashAlgorithm, null);
        }
    }

    /**
     * Computes k = f^x mod p in SSH mpint form; for example, f = 8, x = 3 and p = 23 give 512 mod
     * 23 = 6.
     */
    protected byte[] computeSharedSecret(
        BigInteger x,
        BigInteger f,
        BigInteger p
    ) throws Exception {
        BigInteger k = f.modPow(x, p);

        ByteQueue queue = new ByteQueue();
        MpintCodec.writeValue(k, queue);
        return queue.toByteArray();
    }

    /**
     * Hashes V_C, V_S, I_C, I_S, K_S, the bounds, p, g, e, f and K in that fixed order. A null min
     * or max is left out of the input, while n is always written.
     */
    protected byte[] exchangeHashFor(
        Digest h,
        IdentificationString clientIdentificationString,
        IdentificationString serverIdentificationString,
        SshMsgKexInit clientKexInitMessage,
        SshMsgKexInit serverKexInitMessage,
        byte[] hostKeyBlob,
        Integer min,
        Integer n,
        Integer max,
        BigInteger p,
        BigInteger g,
        BigInteger e,
        BigInteger f,
        byte[] k
    ) throws Exception {
        ByteQueue queue = new ByteQueue();
        StringCodec.writeValue(clientIdentificationString.rawData, queue);
        StringCodec.writeValue(serverIdentificationString.rawData, queue);

        StringCodec.writeValue(clientKexInitMessage.rawData, queue);
        StringCodec.writeValue(serverKexInitMessage.rawData, queue);

        StringCodec.writeValue(hostKeyBlob, queue);

        if (min != null) {
            Uint32Codec.writeValue(min.intValue(), queue);
        }

        Uint32Codec.writeValue(n.intValue(), queue);

        if (max != null) {
            Uint32Codec.writeValue(max.intValue(), queue);
        }

        MpintCodec.writeValue(p, queue);
        MpintCodec.writeValue(g, queue);

        MpintCodec.writeValue(e, queue);
        MpintCodec.writeValue(f, queue);

        // k is written as is because computeSharedSecret already returned it mpint-encoded;
        // passing it through StringCodec would add a second length prefix and change the hash.
        queue.write(k);

        // The digest is reset first so that earlier updates cannot leak into h, and only the first
        // size() bytes of the queue's buffer are hashed.
        return h.reset()
            .update(queue.getBuffer(), 0, queue.size())
            .digest();
    }

    /**
     * Encodes a public key into its wire-format blob, using a PublicKeyCodec set up with the same
     * provider dispatch.
     */
    protected byte[] hostKeyBlobFor(PublicKey publicKey) throws Exception {
        ByteQueue hostKeyBytes = new ByteQueue();

        Codec publicKeyCodec;
        if (provider instanceof String) {
            publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), (String)provider);
        } else if (provider instanceof Provider) {
            publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), (Provider)provider);
        } else {
            publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), (String)null);
        }

        publicKeyCodec.write(publicKey, hostKeyBytes);

        return hostKeyBytes.toByteArray();
    }



    /**
     * Table of text used for the toString labels, the key algorithm name and the key generation
     * error message.
     */
    private static final String[] strings;




    // Each encoded part starts with a chunk of the given length; every further chunk is prefixed with its length.
    static {
        String[] parts = { "", "" };
        int[] partKeys = { 39, 127 };
        int[] firstLengths = { 2, 46 };

        String[] decoded = new String[5];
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
                    d[m] ^= partKeys[i] ^ (m % 7 == 0 ? 27 : m % 7 == 1 ? 104 : m % 7 == 2 ? 62 : m % 7 == 3 ? 102 : m % 7 == 4 ? 118 : m % 7 == 5 ? 57 : 81);
                }
                decoded[j++] = new String(d).intern();
                offset += length;
                if (offset >= part.length()) {
                    break;
                }
                length = part.charAt(offset++);
            }
        }

        strings = decoded;
        // KEY_ALGORITHM is set only after the table is filled, and it reads the same entry that
        // generateKeyPair uses in its Provider and default branches.
        KEY_ALGORITHM = strings[1];
    }
}
