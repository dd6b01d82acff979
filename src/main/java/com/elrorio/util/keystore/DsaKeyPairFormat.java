package com.elrorio.util.keystore;

import com.elrorio.util.Exceptions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * {@link Codec} for {@link KeyPair} elements with {@link DSAPrivateKey}.
 */
public class DsaKeyPairFormat implements Codec<KeyPair> {

    private final Provider provider;
    private static final String[] ALGORITHMS;

    static {
        String[] values = new String[2];
        java.util.Arrays.fill(values, "");
        decode(values, "", '\u0003');
        ALGORITHMS = values;
    }

    public static KeyPair readDsa(InputStream input, Provider provider) throws IOException {
        byte[] encoded = StreamUtils.readToByteArray(input);
        try {
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(encoded);
            KeyFactory keyFactory = provider != null ? KeyFactory.getInstance(ALGORITHMS[1], provider) : KeyFactory.getInstance(ALGORITHMS[0]);
            DSAPrivateKey privateKey = (DSAPrivateKey) keyFactory.generatePrivate(encodedKeySpec);
            DSAParams params = privateKey.getParams();
            BigInteger y = params.getG().modPow(privateKey.getX(), params.getP());
            PublicKey publicKey = keyFactory.generatePublic(new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()));
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    public static void writeDsa(KeyPair keyPair, OutputStream output) throws IOException {
        try {
            output.write(keyPair.getPrivate().getEncoded());
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    // Splits a length-prefixed encoded string into its parts and deciphers each of them.
    private static void decode(String[] values, String encoded, int firstLength) {
        int length = encoded.length();
        int partLength = firstLength;
        int index = -1;
        int count = 0;
        while (length > 0) {
            index++;
            values[count++] = decipher(encoded.substring(index, index + partLength));
            index += partLength;
            if (index >= length) {
                return;
            }
            partLength = encoded.charAt(index);
        }
    }

    private static String decipher(String part) {
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (45 ^ mask));
        }
        return new String(chars).intern();
    }

    public static DsaKeyPairFormat create() {
        return new DsaKeyPairFormat(null);
    }

    public static DsaKeyPairFormat createWithDefaultProvider() {
        return new DsaKeyPairFormat(SecurityProviders.getDefaultProvider());
    }

    public DsaKeyPairFormat(Provider provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream input) throws IOException {
        return readDsa(input, provider);
    }

    @Override
	public void write(KeyPair keyPair, OutputStream output) throws IOException {
        writeDsa(keyPair, output);
    }

}
