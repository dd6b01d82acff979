package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class EcSignatures
{
    private static final String[] algorithms;

    public static Signature signatureFor(PublicKey key, Object provider) throws Exception {
        String algorithm = signatureAlgorithmFor(key);
        Signature signature = Signatures.signatureFor(algorithm, provider);

        signature.initVerify(key);

        return signature;
    }

    public static Signature signatureFor(PrivateKey key, Object provider) throws Exception {
        String algorithm = signatureAlgorithmFor(key);
        Signature signature = Signatures.signatureFor(algorithm, provider);

        signature.initSign(key);

        return signature;
    }

    public static String signatureAlgorithmFor(PublicKey key) {
        ECPublicKey k = (ECPublicKey)key;
        return signatureAlgorithmFor(k.getParams()
                .getCurve()
                .getField()
                .getFieldSize());
    }

    public static String hashAlgorithmFor(PublicKey key) {
        ECPublicKey k = (ECPublicKey)key;
        return hashAlgorithmForFieldSize(k.getParams()
                .getCurve()
                .getField()
                .getFieldSize());
    }

    public static String signatureAlgorithmFor(PrivateKey key) {
        ECPrivateKey k = (ECPrivateKey)key;
        return signatureAlgorithmFor(k.getParams()
                .getCurve()
                .getField()
                .getFieldSize());
    }

    private static String signatureAlgorithmFor(int fieldSize) {
        String hash = hashAlgorithmForFieldSize(fieldSize);
        return String.format(algorithms[1], new Object[] { hash });
    }

    private static String hashAlgorithmForFieldSize(int fieldSize) {
        String[] shared = PublicKeyCodec$Entry.getSharedStrings();
        int limit = 256;
        if (shared != null) {
            if (fieldSize <= limit) {
                return algorithms[0];
            }
            limit = 384;
        }
        if (fieldSize <= limit) {
            return algorithms[3];
        }
        return algorithms[2];
    }

    private EcSignatures() {}

    // decodes the obfuscated string constants from two packed strings
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int length = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 28;
        boolean second = false;
        while (length > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[index] = ((char) (chars[index] ^ (key ^ mask)));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < length) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (second) {
                break;
            }
            second = true;
            packed = "";
            length = "".length();
            segmentLength = '\u0006';
            position = -1;
            key = 10;
        }
        algorithms = decoded;
    }
}
