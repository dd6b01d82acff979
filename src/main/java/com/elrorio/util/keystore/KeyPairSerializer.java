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
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Reads or writes {@link KeyPair}s.
 * Only {@link KeyPair}s that encapsulate RSA keys are supported.
 */
public class KeyPairSerializer implements Codec<KeyPair> {

    private final Provider provider;
    private static final String[] algorithmNames;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0003';
        int index = -1;
        while (encodedLength > 0) {
            index++;
            char[] chars = encoded.substring(index, index + partLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 28;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (7 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += partLength) < encodedLength) {
                partLength = encoded.charAt(index);
            } else {
                break;
            }
        }
        algorithmNames = decoded;
    }

    @SuppressWarnings("ConstantConditions")
    public static KeyPair readKeyPair(InputStream source, Provider provider) throws IOException {
        byte[] bytes = StreamUtils.readToByteArray(source);

        try {
            PKCS8EncodedKeySpec priv = new PKCS8EncodedKeySpec(bytes);
            KeyFactory kf = provider != null ? KeyFactory.getInstance(algorithmNames[0], provider) : KeyFactory.getInstance(algorithmNames[1]);

            RSAPrivateKey key = (RSAPrivateKey) kf.generatePrivate(priv);
            RSAPrivateCrtKeySpec spec = kf.getKeySpec(key, RSAPrivateCrtKeySpec.class);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(key.getModulus(), spec.getPublicExponent());
            PublicKey pub = kf.generatePublic(keySpec);

            return new KeyPair(pub, key);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void writeKeyPair(KeyPair kp, OutputStream target) throws IOException {
        try {
            target.write(kp.getPrivate().getEncoded());
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    public static KeyPairSerializer createDefault() {
        return new KeyPairSerializer(null);
    }

    public static KeyPairSerializer createWithDefaultProvider() {
        return new KeyPairSerializer(SecurityProviders.getDefaultProvider());
    }

    public KeyPairSerializer(Provider provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream stream) throws IOException {
        return readKeyPair(stream, provider);
    }

    @Override
    public void write(KeyPair object, OutputStream stream) throws IOException {
        writeKeyPair(object, stream);
    }
}
