/*
 * Wraps KeyPairFormat2's combined key-pair encoding in PEM text. Reading takes the first PEM
 * object from US-ASCII text and passes its decoded content to KeyPairFormat2 with this codec's
 * provider. Writing encodes the pair, turns the bytes into Base64 text, and fills that into a
 * format template. Writing ignores the provider, just as KeyPairFormat2's writer does.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Exceptions;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Provider;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * {@link Codec} for {@link KeyPair} elements in PEM format.
 */
public class PemKeyPairFormat implements Codec<KeyPair> {

    /**
     * Format string given to String.format with the Base64 body as its only argument, resolved
     * once at class load.
     */
    private static final String pemTemplate = decipher("");

    private final Provider provider;

    public static KeyPair readPem(InputStream input, Provider provider) throws IOException {
        try {
            // readPemObject returns null when the text holds no PEM object. The getContent call
            // then throws, and the catch reports it as an IOException.
            PemObject object = new PemReader(new InputStreamReader(input, StandardCharsets.US_ASCII)).readPemObject();
            return KeyPairFormat2.readKeyPair(new ArrayInputStream(object.getContent()), provider);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    public static void writePem(KeyPair keyPair, OutputStream output) throws IOException {
        ByteQueue buffer = new ByteQueue();
        // The queue collects the whole encoding in memory so that it can be turned into Base64 in
        // one piece.
        KeyPairFormat2.writeKeyPair(keyPair, buffer);
        String data = Base64Format.formatData(buffer.toByteArray(), 72);
        // The same US-ASCII charset is used when readPem parses the text back.
        output.write(String.format(pemTemplate, data).getBytes(StandardCharsets.US_ASCII));
    }

    public static PemKeyPairFormat create() {
        return new PemKeyPairFormat(null);
    }

    public static PemKeyPairFormat createWithDefaultProvider() {
        return new PemKeyPairFormat(SecurityProviders.getDefaultProvider());
    }

    public PemKeyPairFormat(Provider provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream input) throws IOException {
        return readPem(input, provider);
    }

    @Override
	public void write(KeyPair keyPair, OutputStream output) throws IOException {
        writePem(keyPair, output);
    }

    // Deciphers an encoded string constant.
    private static String decipher(String encoded) {
        // Each char is XORed with 97 combined with a mask that repeats every seven positions. The
        // pass is its own inverse, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (97 ^ mask));
        }
        return new String(chars).intern();
    }
}
