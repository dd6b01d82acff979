/*
 * Reads or writes a key pair by giving Codecs a fixed list of candidate codecs: the serializer,
 * then DSA, then EC. The provider set at construction affects only reading, while writing always
 * builds its codecs with the default provider. The whole input is buffered in memory before
 * decoding.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.ByteConsumer;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.Codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.Provider;

/**
 * {@link Codec} for {@link KeyPair} elements.
 */
public class KeyPairFormat2 implements Codec<KeyPair> {

    private final Provider provider;

    public static KeyPair readKeyPair(InputStream input, Provider provider) throws IOException {
        byte[] encoded = StreamUtils.readToByteArray(input);
        // The candidate order here matches the order used for writing. The EC codec takes no
        // provider.
        return Codecs.read(new ByteConsumer(encoded), new KeyPairSerializer(provider), new DsaKeyPairFormat(provider), new EcKeyPairFormat());
    }

    public static void writeKeyPair(KeyPair keyPair, OutputStream output) throws IOException {
        ByteConsumer buffer = new ByteConsumer();
        // Output is built in a buffer first, so nothing reaches the stream if encoding throws.
        Codecs.write(keyPair, buffer, KeyPairSerializer.createWithDefaultProvider(), DsaKeyPairFormat.createWithDefaultProvider(), EcKeyPairFormat.create());
        output.write(buffer.toByteArray());
    }

    public static KeyPairFormat2 create() {
        return new KeyPairFormat2(null);
    }

    public static KeyPairFormat2 createWithDefaultProvider() {
        return new KeyPairFormat2(SecurityProviders.getDefaultProvider());
    }

    public KeyPairFormat2(Provider provider) {
        this.provider = provider;
    }

    @Override
    public KeyPair read(InputStream input) throws IOException {
        return readKeyPair(input, provider);
    }

    @Override
	public void write(KeyPair keyPair, OutputStream output) throws IOException {
        writeKeyPair(keyPair, output);
    }
}
