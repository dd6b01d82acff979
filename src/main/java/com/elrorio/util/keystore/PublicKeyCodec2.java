/*
 * Reads and writes a public key through one of three codecs, RSA, DSA and EC, passed to
 * Codecs.read or Codecs.write in that order. Reading buffers the whole input before decoding;
 * writing fills a ByteConsumer and copies it to the output in one call. The instance provider
 * affects only reading, because writeKey always builds its codecs with the default provider.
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
import java.security.Provider;
import java.security.PublicKey;

public class PublicKeyCodec2 implements Codec<PublicKey> {
    private final Provider provider;

    public static PublicKey readKey(InputStream anInputStream, Provider provider) throws IOException {
        // The whole stream is read into memory first, so the input must end.
        byte[] source = StreamUtils.readToByteArray(anInputStream);

        return Codecs.read(new ByteConsumer(source),
                   new RsaPublicKeyCodec(provider),
                   new DsaPublicKeySerializer(provider),
                   new EcPublicKeyCodec2(provider)
        );
    }

    public static void writeKey(PublicKey aKeyToWrite, OutputStream anOutputStream) throws IOException {
        ByteConsumer destination = new ByteConsumer();
        Codecs.write(aKeyToWrite, destination,
            RsaPublicKeyCodec.createWithDefaultProvider(),
            DsaPublicKeySerializer.createWithDefaultProvider(),
            EcPublicKeyCodec2.createWithDefaultProvider()
        );
        // Nothing reaches the output if Codecs.write throws, since bytes are copied only after it
        // returns.
        anOutputStream.write(destination.toByteArray());
    }

    public static PublicKeyCodec2 createDefault() {
        // A null provider is passed on to each codec's reader.
        return new PublicKeyCodec2(null);
    }

    public static PublicKeyCodec2 createWithDefaultProvider() {
        return new PublicKeyCodec2(SecurityProviders.getDefaultProvider());
    }

    public PublicKeyCodec2(Provider aProvider) {
        provider = aProvider;
    }

    @Override
    public PublicKey read(InputStream anInputStream) throws IOException {
        return readKey(anInputStream, provider);
    }

    @Override
    public void write(PublicKey anObject, OutputStream anOutputStream) throws IOException {
        writeKey(anObject, anOutputStream);
    }
}
