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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaPublicKeySerializer implements Codec<PublicKey> {

    private final Provider provider;
    private static final String[] algorithmNames;

    // Decodes the obfuscated string table, which is stored in two parts.
    static {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0003';
        int index = -1;
        int key = 50;
        boolean secondPart = false;
        while (encodedLength > 0) {
            index++;
            char[] chars = encoded.substring(index, index + partLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += partLength) < encodedLength) {
                partLength = encoded.charAt(index);
            } else if (!secondPart) {
                encoded = "";
                encodedLength = encoded.length();
                partLength = '\u0007';
                index = -1;
                key = 119;
                secondPart = true;
            } else {
                break;
            }
        }
        algorithmNames = decoded;
    }

    public static void writePublicKey(PublicKey object, OutputStream outputStream) throws IOException {
        try {
            DSAPublicKey dsa = (DSAPublicKey) object;
            DSAParams params = dsa.getParams();

            StringCodec3.writeString(algorithmNames[3], StandardCharsets.US_ASCII, outputStream);
            ByteArrayCodec2.writeAll(params.getP().toByteArray(), outputStream);
            ByteArrayCodec2.writeAll(params.getQ().toByteArray(), outputStream);
            ByteArrayCodec2.writeAll(params.getG().toByteArray(), outputStream);
            ByteArrayCodec2.writeAll(dsa.getY().toByteArray(), outputStream);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static PublicKey readPublicKey(InputStream inputStream, Provider provider) throws IOException {
        try {
            checkAlgorithmName(StringCodec3.readString(StandardCharsets.US_ASCII, inputStream));
            BigInteger p = new BigInteger(ByteArrayCodec2.readAll(inputStream));
            BigInteger q = new BigInteger(ByteArrayCodec2.readAll(inputStream));
            BigInteger g = new BigInteger(ByteArrayCodec2.readAll(inputStream));
            BigInteger y = new BigInteger(ByteArrayCodec2.readAll(inputStream));

            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory kf = provider != null ? KeyFactory.getInstance(algorithmNames[2], provider) : KeyFactory.getInstance(algorithmNames[0]);
            return kf.generatePublic(spec);
        } catch (Exception e) {
            throw Exceptions.toIOException(e);
        }
    }

    private static void checkAlgorithmName(String alg) throws IOException {
        if (!alg.equals(algorithmNames[1])) {
            throw new IOException(algorithmNames[4] + alg);
        }
    }

    public static DsaPublicKeySerializer createDefault() {
        return new DsaPublicKeySerializer(null);
    }

    public static DsaPublicKeySerializer createWithDefaultProvider() {
        return new DsaPublicKeySerializer(SecurityProviders.getDefaultProvider());
    }

    public DsaPublicKeySerializer(Provider provider) {
        this.provider = provider;
    }

    @Override
    public void write(PublicKey object, OutputStream stream) throws IOException {
        writePublicKey(object, stream);
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        return readPublicKey(stream, provider);
    }
}
