package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.NamedEllipticCurveDomainParameters;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class EcPublicKeyCodec implements Codec<PublicKey> {

    // marks an uncompressed point
    private static final int pointPrefix = 0x04;

    private final Object keySource;

    public static EcPublicKeyCodec codecFor(String provider) {
        return new EcPublicKeyCodec(provider);
    }

    public static EcPublicKeyCodec codecFor(Provider provider) {
        return new EcPublicKeyCodec(provider);
    }

    public static PublicKey readValue(
        String curveIdentifier,
        Object keySource,
        InputStream is
    ) throws IOException {
        byte[] point = StringCodec.readValue(is);
        String[] toplevel = PublicKeyCodec$Entry.getSharedStrings();
        checkPointPrefix(point);

        PublicKey key;
        try {
            int length = (point.length - 1) / 2;
            byte[] x = ArrayUtils.copy(point, 1, new byte[length]);
            byte[] y = ArrayUtils.copy(point, 1 + length, new byte[length]);

            boolean paramsMatch = keySource instanceof String;
            AlgorithmParameters params;
            if (toplevel != null && paramsMatch) {
                params = AlgorithmParameters.getInstance(texts[0], (String) keySource);
            } else {
                if (toplevel != null) paramsMatch = keySource instanceof Provider;
                params = paramsMatch ? AlgorithmParameters.getInstance(texts[1], (Provider) keySource) : AlgorithmParameters.getInstance(texts[1]);
            }

            ECGenParameterSpec spec = new ECGenParameterSpec(NamedEllipticCurveDomainParameters.oidFor(curveIdentifier));

            params.init(spec);

            ECParameterSpec
                    parameterSpec = params.getParameterSpec(ECParameterSpec.class);

            ECPoint translatedPoint = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
            ECPublicKeySpec keySpec = new ECPublicKeySpec(translatedPoint, parameterSpec);

            boolean factoryMatches = keySource instanceof String;
            KeyFactory factory;
            if (toplevel != null && factoryMatches) {
                factory = KeyFactory.getInstance(texts[1], (String) keySource);
            } else {
                if (toplevel != null) factoryMatches = keySource instanceof Provider;
                factory = factoryMatches ? KeyFactory.getInstance(texts[1], (Provider) keySource) : KeyFactory.getInstance(texts[1]);
            }

            key = factory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (toplevel == null) Message.setMarker("");
        return key;
    }

    public static void writeValue(
        PublicKey key,
        OutputStream os
    ) throws IOException {
        ECPublicKey publicKey = (ECPublicKey) key;
        int fieldSize = (publicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        ECPoint ecPoint = publicKey.getW();
        String[] toplevel = PublicKeyCodec$Entry.getSharedStrings();

        byte[] x = stripLeadingZeros(ecPoint.getAffineX().toByteArray());
        byte[] y = stripLeadingZeros(ecPoint.getAffineY().toByteArray());

        byte[] point = new byte[1 + fieldSize * 2];
        point[0] = pointPrefix;
        System.arraycopy(x, 0, point, 1 + fieldSize - x.length,
                x.length);

        System.arraycopy(y, 0, point, 1 + fieldSize + fieldSize - y.length, y.length);
        StringCodec.writeValue(point, os);

        if (Message.getMarker() == null) PublicKeyCodec$Entry.setSharedStrings(new String[2]);
    }

    private static void checkPointPrefix(byte[] data) throws IOException {
        if ((((data[0])) != pointPrefix)) throw new IOException(texts[2]);
    }

    private static byte[] stripLeadingZeros(byte[] data) {
        String[] sharedStrings = PublicKeyCodec$Entry.getSharedStrings();
        int offset = 0;

        while (data[offset] == 0x00) {
            offset++;
            if (sharedStrings == null) break;

        }

        return offset == 0 ? data :
                ArrayUtils.copy(data, offset, new byte[data.length - offset]);
    }

    private EcPublicKeyCodec(Object provider) {
        this.keySource = provider;
    }

    @Override
    public PublicKey read(InputStream is) throws IOException {
        return readValue(StringCodec.readUsAsciiValue(is), keySource, is);
    }

    @Override
    public void write(PublicKey key, OutputStream os) throws IOException {
        StringCodec.writeUsAsciiValue(NamedEllipticCurveDomainParameters.identifierFor(key), os);
        writeValue(key, os);
    }

    private static final String[] texts;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int seed = 39;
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
                        key = 127;
                        break;
                    case 1:
                        key = 119;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 111;
                        break;
                    case 4:
                        key = 60;
                        break;
                    case 5:
                        key = 9;
                        break;
                    default:
                        key = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
        }
    }
}
