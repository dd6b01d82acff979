package com.elrorio.util.keystore;

import com.elrorio.util.Exceptions;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteArrayCodec2;
import com.elrorio.util.codec.StringCodec3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaPublicKeyCodec implements Codec<PublicKey> {

    private final Provider provider;

    public static void writeKey(PublicKey aKeyToWrite, OutputStream anOutputStream) throws IOException {
        try {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) aKeyToWrite;
            StringCodec3.writeString(strings[1], StandardCharsets.US_ASCII, anOutputStream);
            ByteArrayCodec2.writeAll(rsaPublicKey.getPublicExponent().toByteArray(), anOutputStream);
            ByteArrayCodec2.writeAll(rsaPublicKey.getModulus().toByteArray(), anOutputStream);
        } catch (Throwable e) {
            throw Exceptions.toIOException(e);
        }
    }

    public static PublicKey readKey(InputStream anInputStream, Provider provider) throws IOException {
        try {
            String header = StringCodec3.readString(StandardCharsets.US_ASCII, anInputStream);
            checkHeader(header);
            BigInteger publicExponent = new BigInteger(ByteArrayCodec2.readAll(anInputStream));
            BigInteger modulus = new BigInteger(ByteArrayCodec2.readAll(anInputStream));
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory factory;
            if (provider != null) {
                factory = KeyFactory.getInstance(strings[2], provider);
            } else {
                factory = KeyFactory.getInstance(strings[4]);
            }
            PublicKey publicKey = factory.generatePublic(spec);
            return publicKey;
        } catch (Throwable e) {
            throw Exceptions.toIOException(e);
        }
    }

    private static void checkHeader(String anInput) throws IOException {
        if (!anInput.equals(strings[0])) throw new IOException(strings[3] + anInput);
    }

    public static RsaPublicKeyCodec createDefault() {
        return new RsaPublicKeyCodec(null);
    }

    public static RsaPublicKeyCodec createWithDefaultProvider() {
        return new RsaPublicKeyCodec(SecurityProviders.getDefaultProvider());
    }

    public RsaPublicKeyCodec(Provider aProvider) {
        provider = aProvider;
    }

    @Override
    public void write(PublicKey anObject, OutputStream anOutputStream) throws IOException {
        writeKey(anObject, anOutputStream);
    }

    @Override
    public PublicKey read(InputStream anInputStream) throws IOException {
        return readKey(anInputStream, provider);
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        decoding:
        while (true) {
            int seed = 17;
            position++;
            String chunk = encodedLength > 0 ? encoded.substring(position, position + chunkLength) : "";
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 82;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 92;
                            break;
                        case 3:
                            mask = 52;
                            break;
                        case 4:
                            mask = 19;
                            break;
                        case 5:
                            mask = 90;
                            break;
                        default:
                            mask = 124;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                switch (part) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0017';
                        position = -1;
                        break;
                }
                seed = 69;
                position++;
                chunk = encodedLength > 0 ? encoded.substring(position, position + chunkLength) : "";
                part = 0;
            }
        }
    }
}
