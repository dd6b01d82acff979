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
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * A base class for a Diffie-Hellman key exchange.
 */
public abstract class DiffieHellmanKeyExchange {

    protected static final String KEY_ALGORITHM;

    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 1000;

    /** The codec factory of supported messages. */
    protected final MessageCodec$Factory codecFactory;

    /**
     * One of the two components which determine the strength of the key exchange.
     */
    protected final BigInteger p;

    /**
     * One of the two components which determine the strength of the key exchange.
     */
    protected final BigInteger g;

    /**
     * The name of the MessageDigest algorithm used for the exchange hash.
     */
    protected final String hashAlgorithm;

    /**
     * The additional provider for Cryptographic Services. Can be a String or Provider type instance.
     * Any other value, including null, selects the default providers.
     */
    protected final Object provider;

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int index = 0;

        String encoded = "";
        int encodedLength = "".length();

        char step = '\u0002';
        int pointer = -1;

        stringExtraction:
        while (true) {
            int key = 32;
            pointer++;
            String chunkToDecode = encoded.isEmpty() ? "" : encoded.substring(pointer, pointer + step);
            int mode = -1;

            while (true) {
                char[] characters = chunkToDecode.toCharArray();

                for (int i = 0; i < characters.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 57;
                            break;
                        case 2:
                            mask = 7;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 116;
                            break;
                        default:
                            mask = 68;
                            break;
                    }
                    characters[i] = (char) (characters[i] ^ (key ^ mask));
                }

                String temp = new String(characters).intern();

                switch (mode) {
                    case 0:
                        decoded[index++] = temp;
                        if ((pointer += step) < encodedLength) {
                            step = encoded.charAt(pointer);
                            break;
                        }
                        strings = decoded;
                        KEY_ALGORITHM = strings[0];
                        break stringExtraction;
                    default:
                        decoded[index++] = temp;
                        if ((pointer += step) < encodedLength) {
                            step = encoded.charAt(pointer);
                            continue stringExtraction;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        step = '\u0011';
                        pointer = -1;
                        break;
                }

                key = 114;
                pointer++;
                chunkToDecode = encoded.isEmpty() ? "" : encoded.substring(pointer, pointer + step);
                mode = 0;
            }
        }
    }

    /**
     * Instantiates a new Diffie-Hellman key exchange.
     *
     * @param codecFactory    the codec factory of supported messages
     * @param p               one of the two components which determine the strength of the key exchange
     * @param g               one of the two components which determine the strength of the key exchange
     * @param hashAlgorithm   the name of the MessageDigest algorithm used for the exchange hash
     * @param provider        the additional provider for Cryptographic Services
     */
    public DiffieHellmanKeyExchange(MessageCodec$Factory codecFactory, BigInteger p, BigInteger g, String hashAlgorithm, Object provider) {
        Preconditions.checkNotNull(codecFactory);
        this.codecFactory = codecFactory;
        Preconditions.checkNotNull(p);
        this.p = p;
        Preconditions.checkNotNull(g);
        this.g = g;
        Preconditions.checkNotNull(hashAlgorithm);
        this.hashAlgorithm = hashAlgorithm;
        this.provider = provider;
    }

    /**
     * Returns a string representation of this object; useful for debugging.
     *
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append(strings [1]).append(codecFactory);
        b.append(strings [2]).append(p);
        b.append(strings [4]).append(g);
        b.append(strings [6]).append(hashAlgorithm).append('\'');
        b.append(strings [3]).append(provider);
        b.append('}');

        return b.toString();
    }

    /**
     * Will generate a new KeyPair or throw an exception, if key could not be generated
     *
     * @return new KeyPair or throws an exception, if key could not be generated
     * @throws Exception if key could not be generated
     */
    protected KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = provider instanceof String
                ? KeyPairGenerator.getInstance(strings [7], (String) provider)
                : provider instanceof Provider
                    ? KeyPairGenerator.getInstance(strings [0], (Provider) provider)
                    : KeyPairGenerator.getInstance(strings [0]);

        generator.initialize(new DHParameterSpec(p, g));

        int i = 0;
        do {
            KeyPair keyPair = generator.genKeyPair();
            if (keyPairValid(keyPair)) {
                return keyPair;
            }
        } while (++i < MAX_KEY_GENERATION_ATTEMPTS);

        throw new Exception(strings [5]);
    }

    /**
     * Will return true, if key is valid, otherwise false
     *
     * @param keyPair the key pair
     * @return true if key is valid, otherwise false
     */
    protected boolean keyPairValid(KeyPair keyPair) {
        BigInteger publicValue = ((DHPublicKey) keyPair.getPublic()).getY();
        return publicValue.compareTo(BigInteger.ONE) > 0 & publicValue.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    /** Returns a new digest for the configured hash algorithm and provider. */
    protected MessageDigestAdapter hash() throws Exception {
        return provider instanceof String
                ? MessageDigestAdapter.createWithProviderName(hashAlgorithm, (String) provider)
                : provider instanceof Provider
                    ? MessageDigestAdapter.createWithProvider(hashAlgorithm, (Provider) provider)
                    : MessageDigestAdapter.createWithProviderName(hashAlgorithm, null);
    }

    /**
     * Will compute shared secret and return computed secret
     *
     * @param privateKey the private key
     * @param publicKey  the public key
     * @return computed secret
     * @throws Exception if compution failed
     */
    protected byte[] computeSharedSecret(BigInteger privateKey, BigInteger publicKey) throws Exception {
        BigInteger sharedSecret = publicKey.modPow(privateKey, p);

        ByteQueue queue = new ByteQueue();
        MpintCodec.writeValue(sharedSecret, queue);

        return queue.toByteArray();
    }

    /**
     * Will return calculated exchange hash, or throw an exception
     *
     * @param hash                    the hash
     * @param clientIdentificationString the client identification string
     * @param serverIdentificationString the server identification string
     * @param clientsKexInit          the client's KexInit message
     * @param serversKexInit          the server's KexInit message
     * @param hostKeyBlob             the host key blob
     * @param e                       the e
     * @param f                       the f
     * @param sharedSecret            the shared secret
     * @return byte[]
     * @throws Exception if exchange hash could not be calculated
     */
    protected byte[] exchangeHashFor(Digest hash, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString,
                                     SshMsgKexInit clientsKexInit, SshMsgKexInit serversKexInit, byte[] hostKeyBlob, BigInteger e, BigInteger f,
                                     byte[] sharedSecret) throws Exception {

        ByteQueue queue = new ByteQueue();
        StringCodec.writeValue(clientIdentificationString.rawData, queue);
        StringCodec.writeValue(serverIdentificationString.rawData, queue);
        StringCodec.writeValue(clientsKexInit.rawData, queue);
        StringCodec.writeValue(serversKexInit.rawData, queue);
        StringCodec.writeValue(hostKeyBlob, queue);
        MpintCodec.writeValue(e, queue);
        MpintCodec.writeValue(f, queue);
        queue.write(sharedSecret);

        return hash.reset().update(queue.getBuffer(), 0, queue.size()).digest();
    }

    /**
     * Will return host key blob
     *
     * @param hostKey the host key
     * @return host key blob as byte array
     * @throws Exception if could not get host key blob
     */
    protected byte[] hostKeyBlobFor(PublicKey hostKey) throws Exception {
        ByteQueue queue = new ByteQueue();

        Codec publicKeyCodec = provider instanceof String
                ? PublicKeyCodecs.init(new PublicKeyCodec(), (String) provider)
                : provider instanceof Provider
                    ? PublicKeyCodecs.init(new PublicKeyCodec(), (Provider) provider)
                    : PublicKeyCodecs.init(new PublicKeyCodec(), (String) null);


        publicKeyCodec.write(hostKey, queue);

        return queue.toByteArray();
    }

}
