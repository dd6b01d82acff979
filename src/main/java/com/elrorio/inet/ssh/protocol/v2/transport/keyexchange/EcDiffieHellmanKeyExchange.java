/*
 * Carries out the elliptic-curve Diffie-Hellman side of SSH key exchange for one named curve. The
 * constructor resolves the curve's OID and builds the message codec factory. Callers then use
 * generateKeyPair for an ephemeral pair and computeSharedSecret to combine it with the peer's
 * public key. exchangeHashFor hashes the handshake transcript with that secret, and hashFor and
 * hostKeyBlobFor supply the signature digest and the host-key encoding. The provider field is
 * shared by all of these: a String is a provider name, a Provider instance is used directly, and
 * anything else takes the path with no provider argument or a null name.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Digest;
import com.elrorio.crypto.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcSignatures;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodecs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.NamedEllipticCurveDomainParameters;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.KeyValue;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.CollectionUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Map;

import javax.crypto.KeyAgreement;

public class EcDiffieHellmanKeyExchange {
    protected static final String KEY_ALGORITHM;
    /**
     * Number of rejected pairs after which generateKeyPair stops drawing new ones and throws.
     */
    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 1000;
    /**
     * Expected unsigned byte length of each affine coordinate, keyed by curve OID and filled in
     * the static initializer.
     */
    protected static final Map<String, Integer> ACCEPTABLE_COORDINATE_SIZE;
    protected final String curveIdentifier;
    protected final String curveOid;
    /**
     * Checked with instanceof at every use, so it may hold a String, a Provider or any other
     * value, including null.
     */
    protected final Object provider;
    /**
     * Built once from the same curve and provider as the key material.
     */
    protected final MessageCodec$Factory codecFactory;
    private static final String[] lookupStrings;

    public EcDiffieHellmanKeyExchange(String curveIdentifier, Object provider) {
        Preconditions.checkNotNull(curveIdentifier);
        this.curveIdentifier = curveIdentifier;
        // The OID serves two purposes: it initializes the key generator and it is the lookup key
        // into ACCEPTABLE_COORDINATE_SIZE.
        this.curveOid = NamedEllipticCurveDomainParameters.oidFor(this.curveIdentifier);
        this.provider = provider;
        this.codecFactory = EcDiffieHellmanKeyExchangeMessages.defaultMessages(this.curveIdentifier, provider);
    }

    protected KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = null;

        if (this.provider instanceof String) {
            generator = KeyPairGenerator.getInstance(lookupStrings[5], (String)this.provider);
        } else if (this.provider instanceof Provider) {
            generator = KeyPairGenerator.getInstance(lookupStrings[5], (Provider)this.provider);
        } else {
            generator = KeyPairGenerator.getInstance(lookupStrings[5]);
        }

        // Initializing by OID puts every generated public point on the named curve. isValidKeyPair
        // still rejects pairs whose coordinates have the wrong encoded length.
        generator.initialize(new ECGenParameterSpec(this.curveOid));

        // A rejected pair is thrown away and a fresh one is drawn. An x coordinate whose top byte
        // is zero is enough for a rejection, because it shortens the stripped encoding.
        for(int i = 0; i < MAX_KEY_GENERATION_ATTEMPTS; ++i) {
            KeyPair keyPair = generator.generateKeyPair();
            if (this.isValidKeyPair(keyPair)) {
                return keyPair;
            }
        }

        // Reached only after MAX_KEY_GENERATION_ATTEMPTS pairs have all failed the check.
        throw new Exception(lookupStrings[4]);
    }

    /**
     * A pair is accepted only if all of these hold: the point is not at infinity, both coordinates
     * strip to the same byte length, that length matches the curve's entry in the table, both
     * coordinates lie in 0..p-1, and y^2 equals x^3 + a*x + b mod p. Example with p=23, a=1, b=1
     * and the point (3,10): the left side is 100 mod 23 = 8, and the right side is 27+3+1 = 31 mod
     * 23 = 8, so the point passes.
     */
    private boolean isValidKeyPair(KeyPair keyPair) {
        ECPublicKey ecPublicKey = (ECPublicKey)keyPair.getPublic();
        ECPoint publicPoint = ecPublicKey.getW();
        if (publicPoint.equals(ECPoint.POINT_INFINITY)) {
            return false;
        } else {
            EllipticCurve curve = ecPublicKey.getParams().getCurve();
            BigInteger p = ((ECFieldFp)curve.getField()).getP();
            BigInteger pSubOne = p.subtract(BigInteger.ONE);
            // toByteArray can add a 0x00 sign byte, giving 33 bytes for a 32-byte value with its
            // top bit set. Stripping removes that byte, but it also removes real high zero bytes,
            // so such a coordinate comes out shorter and fails the size checks below.
            byte[] xArray = this.removeLeadingZeroes(publicPoint.getAffineX().toByteArray());
            BigInteger affineX = new BigInteger(1, xArray);
            byte[] yArray = this.removeLeadingZeroes(publicPoint.getAffineY().toByteArray());
            BigInteger affineY = new BigInteger(1, yArray);
            if (xArray.length != yArray.length) {
                return false;
            } else if (xArray.length != ACCEPTABLE_COORDINATE_SIZE.getOrDefault(this.curveOid, xArray.length)) {
                return false;
            } else if (affineX.compareTo(pSubOne) <= 0 && affineY.compareTo(pSubOne) <= 0) {
                BigInteger left = affineY.modPow(BigInteger.ONE.add(BigInteger.ONE), p);
                BigInteger right = affineX.multiply(curve.getA()).add(curve.getB()).add(affineX.modPow(BigInteger.ONE.add(BigInteger.ONE).add(BigInteger.ONE), p)).mod(p);
                return left.equals(right);
            } else {
                return false;
            }
        }
    }

    /**
     * Skips zero bytes from the front. It returns the same array when the first byte is nonzero
     * and a new shorter array otherwise; for example {0,0,5,7} yields a 2-byte result.
     */
    protected byte[] removeLeadingZeroes(byte[] array) {
        int offset = 0;
        while (array[offset] == 0) {
            ++offset;
        }

        if (offset == 0) {
            return array;
        }

        return ArrayUtils.copy(array, offset, new byte[array.length - offset]);
    }

    /**
     * The digest algorithm is chosen from the key itself by EcSignatures, and only the provider
     * selection varies.
     */
    protected MessageDigestAdapter hashFor(PublicKey publicKey) throws Exception {
        String hashAlgorithm = EcSignatures.hashAlgorithmFor(publicKey);
        if (this.provider instanceof String) {
            return MessageDigestAdapter.createWithProviderName(hashAlgorithm, (String)this.provider);
        } else {
            return this.provider instanceof Provider ? MessageDigestAdapter.createWithProvider(hashAlgorithm, (Provider)this.provider) : MessageDigestAdapter.createWithProviderName(hashAlgorithm, null);
        }
    }

    protected byte[] computeSharedSecret(KeyPair keyPair, PublicKey ephemeralPublicKey) throws Exception {
        KeyAgreement agreement;
        if (this.provider instanceof String) {
            agreement = KeyAgreement.getInstance(lookupStrings[3], (String)this.provider);
        } else if (this.provider instanceof Provider) {
            agreement = KeyAgreement.getInstance(lookupStrings[5], (Provider)this.provider);
        } else {
            agreement = KeyAgreement.getInstance(lookupStrings[5]);
        }

        // Initialized with our own private key, then given a single, final phase with the peer's
        // public key.
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(ephemeralPublicKey, true);
        // The raw secret is stripped and re-encoded through MpintCodec. The returned bytes are
        // already in encoded form, ready for the exchange hash.
        byte[] secret = this.removeLeadingZeroes(agreement.generateSecret());
        BigInteger secretValue = new BigInteger(1, secret);
        ByteQueue queue = new ByteQueue();
        MpintCodec.writeValue(secretValue, queue);
        return queue.toByteArray();
    }

    /**
     * The order of the writes fixes the hash input, so both peers must serialize these fields in
     * this same sequence to derive equal hashes.
     */
    protected byte[] exchangeHashFor(Digest digest, IdentificationString clientIdentification, IdentificationString serverIdentification, SshMsgKexInit clientInit, SshMsgKexInit serverInit, byte[] serverHostKey, PublicKey clientEphemeralPublicKey, PublicKey serverEphemeralPublicKey, byte[] sharedSecret) throws Exception {
        ByteQueue queue = new ByteQueue();
        StringCodec.writeValue(clientIdentification.rawData, queue);
        StringCodec.writeValue(serverIdentification.rawData, queue);
        StringCodec.writeValue(clientInit.rawData, queue);
        StringCodec.writeValue(serverInit.rawData, queue);
        StringCodec.writeValue(serverHostKey, queue);
        EcPublicKeyCodec.writeValue(clientEphemeralPublicKey, queue);
        EcPublicKeyCodec.writeValue(serverEphemeralPublicKey, queue);
        // Written without further framing because computeSharedSecret has already encoded the
        // secret.
        queue.write(sharedSecret);
        // The digest is reset first so that earlier state cannot enter this hash. Only
        // queue.size() bytes of the backing buffer are hashed.
        return digest.reset().update(queue.getBuffer(), 0, queue.size()).digest();
    }

    /**
     * Encodes a public key as a host-key blob with a PublicKeyCodec, using the same provider
     * selection as the rest of the class.
     */
    protected byte[] hostKeyBlobFor(PublicKey publicKey) throws Exception {
        ByteQueue queue = new ByteQueue();
        Codec codec;
        if (this.provider instanceof String) {
            codec = PublicKeyCodecs.init(new PublicKeyCodec(), (String)this.provider);
        } else if (this.provider instanceof Provider) {
            codec = PublicKeyCodecs.init(new PublicKeyCodec(), (Provider)this.provider);
        } else {
            codec = PublicKeyCodecs.init(new PublicKeyCodec(), (String)null);
        }

        codec.write(publicKey, queue);
        return queue.toByteArray();
    }

    static {
        // decodes the two length-prefixed packed string tables
        String[] decoded = new String[6];
        // Every slot starts as an empty string, so no entry is ever null, even when fewer than six
        // are produced.
        java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        String packedStrings = "";
        int packedLength = "".length();
        char segmentLength = '\f';
        int position = -1;
        int key = 91;
        boolean lastPart = false;

        while(packedLength > 0) {
            ++position;
            char[] chars = packedStrings.substring(position, position + segmentLength).toCharArray();

            for(int i = 0; i < chars.length; ++i) {
                int mask;
                switch(i % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 52;
                }

                chars[i] = (char)(chars[i] ^ key ^ mask);
            }

            decoded[decodedCount++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packedStrings.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                packedStrings = "";
                packedLength = "".length();
                segmentLength = '#';
                position = -1;
                key = 110;
                lastPart = true;
            }
        }

        lookupStrings = decoded;
        KEY_ALGORITHM = lookupStrings[5];
        // Maps three curve identifiers to coordinate sizes of 32, 48 and 66 bytes. isValidKeyPair
        // compares these keys against curveOid.
        ACCEPTABLE_COORDINATE_SIZE = CollectionUtils.entriesToMap(KeyValue.of(lookupStrings[2], 32), KeyValue.of(lookupStrings[1], 48), KeyValue.of(lookupStrings[0], 66));
    }
}
