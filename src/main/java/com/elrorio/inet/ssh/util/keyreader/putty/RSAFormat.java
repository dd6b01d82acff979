package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA-specific logic for {@link PuttyFormat}
 */
public class RSAFormat extends PuttyFormat {
    private static final String KEY_NAME;
    private static final String KEY_TYPE;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer:
        while (true) {
            int key = 61;
            offset++;
            String chunk = packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 127;
                            break;
                        case 1:
                            mask = 29;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 63;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 14;
                            break;
                        default:
                            mask = 6;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }

                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                if (mode == 0) {
                    if (offset < packedLength) {
                        chunkLength = packed.charAt(offset);
                    } else {
                        STRINGS = decoded;
                        KEY_NAME = STRINGS[3];
                        KEY_TYPE = STRINGS[4];
                        break outer;
                    }
                } else {
                    if (offset < packedLength) {
                        chunkLength = packed.charAt(offset);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0003';
                    offset = -1;
                }

                key = 20;
                offset++;
                chunk = packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength);
                mode = 0;
            }
        }
    }

    /**
     * Returns the RSA keypair corresponding to the given key data.
     *
     * @param publicKeyData  public key data
     * @param privateKeyData private key data
     * @return keypair
     * @throws Exception thrown on error
     */
    @Override
    protected KeyPair keyPairFor(byte[] publicKeyData, byte[] privateKeyData) throws Exception {
        RSAPublicKeySpec publicSpec = parsePublicKey(publicKeyData);
        RSAPrivateKeySpec privateSpec = parsePrivateKey(privateKeyData, publicSpec);
        return (new KeyPairSpec(STRINGS[0], publicSpec, privateSpec)).toKeyPair();
    }

    @Override
    protected String sshAlgorithm() {
        return STRINGS[1];
    }

    private RSAPublicKeySpec parsePublicKey(byte[] data) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        String keyType = reader.readString();
        Checks.checkArgument(STRINGS[4].equalsIgnoreCase(keyType), STRINGS[2]);
        BigInteger exponent = reader.readMpint();
        BigInteger modulus = reader.readMpint();
        return new RSAPublicKeySpec(modulus, exponent);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] data, RSAPublicKeySpec publicSpec) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        BigInteger privateExponent = reader.readMpint();
        reader.readMpint();
        reader.readMpint();
        reader.readMpint();
        return new RSAPrivateKeySpec(publicSpec.getModulus(), privateExponent);
    }
}
