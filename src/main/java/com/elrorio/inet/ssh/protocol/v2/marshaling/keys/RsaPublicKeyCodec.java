package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaPublicKeyCodec implements Codec<PublicKey> {

    private final Object target;
    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = (encoded.isEmpty() ? "" : encoded.substring(offset, offset + partLength)).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 103;
                        break;
                    case 4:
                        key = 93;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (17 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            strings = decoded;
            break;
        }
    }

    public static RsaPublicKeyCodec codecFor(String provider) {
        return new RsaPublicKeyCodec(provider);
    }

    public static RsaPublicKeyCodec codecFor(Provider provider) {
        return new RsaPublicKeyCodec(provider);
    }

    private RsaPublicKeyCodec(Object target) {
        this.target = target;
    }

    @Override
    public PublicKey read(InputStream is) throws IOException {
        BigInteger exponent = MpintCodec.readValue(is);
        BigInteger modulus = MpintCodec.readValue(is);

        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory kf = target instanceof String ? KeyFactory.getInstance(strings[1], (String) target) : target instanceof Provider ? KeyFactory.getInstance(strings[0], (Provider) target) : KeyFactory.getInstance(strings[0]);
            return kf.generatePublic(spec);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(PublicKey publicKey, OutputStream os) throws IOException {
        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
        MpintCodec.writeValue(rsaPublicKey.getPublicExponent(), os);
        MpintCodec.writeValue(rsaPublicKey.getModulus(), os);
    }
}
