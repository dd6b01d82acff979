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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaPublicKeyCodec implements Codec<PublicKey> {

    private final Object keySource;

    public static DsaPublicKeyCodec codecFor(String providerName) {
        return new DsaPublicKeyCodec(providerName);
    }

    public static DsaPublicKeyCodec codecFor(Provider provider) {
        return new DsaPublicKeyCodec(provider);
    }

    private DsaPublicKeyCodec(Object keySource) {
        this.keySource = keySource;
    }

    @Override
    public PublicKey read(InputStream is) throws IOException {
        BigInteger p = MpintCodec.readValue(is);
        BigInteger q = MpintCodec.readValue(is);
        BigInteger g = MpintCodec.readValue(is);
        String[] toplevel = PublicKeyCodec$Entry.getSharedStrings();

        BigInteger y = MpintCodec.readValue(is);

        try {
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);

            boolean matches = keySource instanceof String;
            KeyFactory factory;
            if (toplevel != null && matches) {
                factory = KeyFactory.getInstance(texts[0], (String) keySource);
            } else {
                if (toplevel != null) matches = keySource instanceof Provider;
                factory = matches ? KeyFactory.getInstance(texts[1], (Provider) keySource) : KeyFactory.getInstance(texts[1]);
            }

            return factory.generatePublic(spec);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(PublicKey key, OutputStream os) throws IOException {
        DSAPublicKey publicKey = (DSAPublicKey) key;
        DSAParams dsaParams = publicKey.getParams();

        MpintCodec.writeValue(dsaParams.getP(), os);
        MpintCodec.writeValue(dsaParams.getQ(), os);
        MpintCodec.writeValue(dsaParams.getG(), os);

        MpintCodec.writeValue(publicKey.getY(), os);
    }

    private static final String[] texts;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int seed = 60;
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    texts = decoded;
                    break outer;
                }
                int key;
                switch (index % 7) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 29;
                        break;
                    case 4:
                        key = 112;
                        break;
                    case 5:
                        key = 52;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
        }
    }
}
