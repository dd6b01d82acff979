/*
 * Encodes an EC public key as a header string, a curve OID string and the uncompressed point
 * bytes, and decodes that layout back into a PublicKey. Writing finds the curve by matching the
 * key's domain parameters against BouncyCastle's named-curve table and pads both affine
 * coordinates to the field's byte length. Reading splits the point bytes in half, turns the OID
 * into a curve name, and rebuilds the key through AlgorithmParameters and KeyFactory. The static
 * strings table and CURVE_OIDS map are set once by the static initializer and shared by every
 * method. Any failure inside writeKey or readKey reaches the caller as an IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Exceptions;
import com.elrorio.util.KeyValue;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteArrayCodec2;
import com.elrorio.util.codec.StringCodec3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;

public class EcPublicKeyCodec2 implements Codec<PublicKey> {

    private static final int UNCOMPRESSED_POINT_PREFIX = 0x04;
    /**
     * Keys are curve OIDs and values are the strings written in their place. getCurveOid looks it
     * up forward and findCurveName looks it up in reverse, so a mapped OID survives a write/read
     * round trip.
     */
    private static final Map<String, String> CURVE_OIDS;
    /**
     * Only read uses this; null makes readKey call the getInstance overloads that take no
     * provider, and write ignores it.
     */
    private final Provider provider;

    public static void writeKey(PublicKey aKeyToWrite, OutputStream anOutputStream) throws IOException {
        try {
            ECPublicKey publicKey = (ECPublicKey) aKeyToWrite;
            ECPoint w = publicKey.getW();
            // both coordinates take the full field length so the reader can split them in half
            int coordinateLength = (publicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
            // Fixed-width coordinates: a 256-bit field gives (256+7)/8 = 32 bytes each, so the
            // point is 1 + 32 + 32 = 65 bytes; a 521-bit field gives 66 bytes each.
            byte[] xs = toUnsignedBytes(w.getAffineX(), coordinateLength);
            byte[] ys = toUnsignedBytes(w.getAffineY(), coordinateLength);
            byte[] uncompressed = new byte[xs.length + ys.length + 1];
            uncompressed[0] = UNCOMPRESSED_POINT_PREFIX;
            System.arraycopy(xs, 0, uncompressed, 1, xs.length);
            System.arraycopy(ys, 0, uncompressed, 1 + xs.length, ys.length);
            // Throws IllegalArgumentException when no named curve matches; the catch turns it,
            // like the ClassCastException from a non-EC key, into an IOException.
            String curveOid = getCurveOid(publicKey);
            // readKey consumes the same three items in this order: header, OID, point.
            StringCodec3.writeString(String.format(strings[10], curveOid), StandardCharsets.US_ASCII, anOutputStream);
            StringCodec3.writeString(curveOid, StandardCharsets.US_ASCII, anOutputStream);
            ByteArrayCodec2.writeAll(uncompressed, anOutputStream);
        } catch (Throwable e) {
            throw Exceptions.toIOException(e);
        }
    }

    /**
     * BigInteger.toByteArray is two's complement, so it can carry an extra leading zero sign byte
     * or be shorter than the field. With length 32, a 33-byte array {0, b1..b32} copies b1..b32,
     * and a 31-byte array lands at result[1..31] with result[0] left zero.
     */
    private static byte[] toUnsignedBytes(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        if (bytes.length == length) {
            return bytes;
        }
        byte[] result = new byte[length];
        int copied = Math.min(bytes.length, length);
        // Right-aligns the low-order bytes, keeping the big-endian value and dropping only leading
        // bytes beyond length.
        System.arraycopy(bytes, bytes.length - copied, result, length - copied, copied);
        return result;
    }

    public static PublicKey readKey(InputStream anInputStream, Provider provider) throws IOException {
        try {
            String header = StringCodec3.readString(StandardCharsets.US_ASCII, anInputStream);
            checkHeader(header);
            String curveOid = StringCodec3.readString(StandardCharsets.US_ASCII, anInputStream);
            byte[] uncompressed = ByteArrayCodec2.readAll(anInputStream);
            // The byte at index 0 is the prefix; the rest is split evenly, e.g. 65 bytes gives two
            // 32-byte coordinates.
            int coordinateLength = (uncompressed.length - 1) / 2;
            byte[] xs = ArrayUtils.copy(uncompressed, 1, new byte[coordinateLength]);
            byte[] ys = ArrayUtils.copy(uncompressed, 1 + coordinateLength, new byte[coordinateLength]);
            AlgorithmParameters algParams;
            if (provider != null) {
                algParams = AlgorithmParameters.getInstance(strings[2], provider);
            } else {
                algParams = AlgorithmParameters.getInstance(strings[1]);
            }
            // findCurveName reverses the CURVE_OIDS substitution done at write time; an unmapped
            // string is passed to ECGenParameterSpec unchanged.
            algParams.init(new ECGenParameterSpec(findCurveName(curveOid)));
            ECParameterSpec parameterSpec = algParams.getParameterSpec(ECParameterSpec.class);
            // Signum 1 keeps a coordinate whose top bit is set from being read as negative.
            ECPoint point = new ECPoint(new BigInteger(1, xs), new BigInteger(1, ys));
            ECPublicKeySpec spec = new ECPublicKeySpec(point, parameterSpec);
            KeyFactory factory;
            if (provider != null) {
                factory = KeyFactory.getInstance(strings[1], provider);
            } else {
                factory = KeyFactory.getInstance(strings[1]);
            }
            PublicKey publicKey = factory.generatePublic(spec);
            return publicKey;
        } catch (Throwable e) {
            throw Exceptions.toIOException(e);
        }
    }

    private static void checkHeader(String anInput) throws IOException {
        // Only a prefix must match, because the header written by writeKey is produced by
        // formatting with the curve OID.
        if (!anInput.startsWith(strings[7])) throw new IOException(strings[4] + anInput);
    }

    /**
     * A null provider makes read use the provider-less JCA lookups.
     */
    public static EcPublicKeyCodec2 createDefault() {
        return new EcPublicKeyCodec2(null);
    }

    public static EcPublicKeyCodec2 createWithDefaultProvider() {
        return new EcPublicKeyCodec2(SecurityProviders.getDefaultProvider());
    }

    /**
     * Linear reverse lookup over the map values; with no match the input is returned as is.
     */
    private static String findCurveName(String anInput) {
        for (Map.Entry<String, String> entry : CURVE_OIDS.entrySet()) {
            if (entry.getValue().equals(anInput)) {
                return entry.getKey();
            }
        }
        return anInput;
    }

    public static String getCurveOid(ECPublicKey publicKey) {
        // Converts the JCA parameters into BouncyCastle's form so they can be compared with the
        // named-curve table entries.
        org.bouncycastle.jce.spec.ECParameterSpec ecpSpec = EC5Util.convertSpec(publicKey.getParams());
        String curveOid = findCurveOid(ecpSpec);
        return CURVE_OIDS.getOrDefault(curveOid, curveOid);
    }

    /**
     * Scans every named curve and returns the OID of the first whose order, cofactor, curve and
     * generator all equal the key's. A key on unnamed parameters ends in the exception below.
     */
    private static String findCurveOid(org.bouncycastle.jce.spec.ECParameterSpec ecpSpec) {
        Enumeration<String> names = ECNamedCurveTable.getNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            X9ECParameters params = ECNamedCurveTable.getByName(name);

            if (params.getN().equals(ecpSpec.getN()) &&
                    params.getH().equals(ecpSpec.getH()) &&
                    params.getCurve().equals(ecpSpec.getCurve()) &&
                    params.getG().equals(ecpSpec.getG())) {
                return ECNamedCurveTable.getOID(name).toString();
            }
        }
        throw new IllegalArgumentException(String.format(strings[0], ecpSpec));
    }

    public EcPublicKeyCodec2(Provider aProvider) {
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

    /**
     * Filled by the static initializer before CURVE_OIDS, whose entries are read from it.
     */
    private static final String[] strings;

    // decodes the string table, then builds the curve map from it
    static {
        // Each decoded chunk takes the next of the 12 slots in order, via count.
        String[] decoded = new String[12];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001b';
        int position = -1;
        decoding:
        while (true) {
            int seed = 120;
            position++;
            String chunk = encodedLength > 0 ? encoded.substring(position, position + chunkLength) : "";
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 85;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 56;
                            break;
                        default:
                            mask = 57;
                            break;
                    }
                    // Each char is XORed with the current seed combined with a mask that cycles
                    // every 7 positions.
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
                        // strings must be assigned before CURVE_OIDS is built, since the map
                        // entries index into it.
                        strings = decoded;
                        CURVE_OIDS = CollectionUtils.entriesToMap(
                                KeyValue.of(strings[6], strings[5]),
                                KeyValue.of(strings[3], strings[11]),
                                KeyValue.of(strings[9], strings[8])
                        );
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\r';
                        position = -1;
                        break;
                }
                seed = 51;
                position++;
                chunk = encodedLength > 0 ? encoded.substring(position, position + chunkLength) : "";
                part = 0;
            }
        }
    }
}
