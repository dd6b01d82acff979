/*
 * Reads and writes an EC key pair whose stream holds only the PKCS#8 encoding of the private key.
 * Reading parses that key with the default security provider and rebuilds the public key from the
 * curve parameters, so the public half is never stored. Writing emits only the private key's
 * encoding, which is exactly what reading expects. The codec holds no state, and its instance
 * methods delegate to the static ones.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Exceptions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

/**
 * {@link Codec} for {@link KeyPair} elements with EC keys.
 */
public class EcKeyPairFormat implements Codec<KeyPair> {

    /**
     * Algorithm name for the KeyFactory, resolved once at class load through decipher.
     */
    private static final String ALGORITHM = decipher("");

    public static KeyPair readEc(InputStream input) throws IOException {
        byte[] privateKeyBytes = StreamUtils.readToByteArray(input);
        try {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            // This always uses the default provider, unlike the provider-taking DSA codec. The
            // casts below need keys and specs of the Bouncy Castle types; a ClassCastException
            // there lands in the catch.
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM, SecurityProviders.getDefaultProvider());
            ECPrivateKey privateKey = (ECPrivateKey) keyFactory.generatePrivate(privateKeySpec);
            ECParameterSpec ecParameterSpec = keyFactory.getKeySpec(privateKey, ECPrivateKeySpec.class).getParams();
            // The public point is Q = G·d, the curve's generator multiplied by the private scalar
            // d, so it always matches the private key that was read.
            PublicKey publicKey = keyFactory.generatePublic(new ECPublicKeySpec(ecParameterSpec.getG().multiply(privateKey.getD()), ecParameterSpec));
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // Any failure, from a bad encoding to an unknown algorithm, reaches the caller as an
            // IOException.
            throw Exceptions.toIOException(e);
        }
    }

    public static void writeEc(KeyPair keyPair, OutputStream output) throws IOException {
        try {
            // Key.getEncoded returns null for keys without an encoding, and the write then throws.
            // The catch converts that to an IOException.
            output.write(keyPair.getPrivate().getEncoded());
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    // Deciphers an encoded string constant.
    private static String decipher(String encoded) {
        // Each char is XORed with 114 combined with a mask that repeats every seven positions.
        // Running the same pass twice restores the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (114 ^ mask));
        }
        return new String(chars).intern();
    }

    public static EcKeyPairFormat create() {
        return new EcKeyPairFormat();
    }

    @Override
    public KeyPair read(InputStream input) throws IOException {
        return readEc(input);
    }

    @Override
	public void write(KeyPair keyPair, OutputStream output) throws IOException {
        writeEc(keyPair, output);
    }
}
