/*
 * Rebuilds a DSA KeyPair from a public blob and a private blob. The public blob is read field by
 * field with DataReader: a key type name that must match a table entry, then p, q, g and y. The
 * private blob supplies x, which is combined with the p, q and g already read from the public
 * blob. Because of that, the public blob must always be parsed first. A static block fills the
 * string table that provides the type name, error message, key algorithm and SSH algorithm name.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {

    /**
     * Set from strings[2] by the static block.
     */
    private static final String keyTypeName;
    /**
     * Set from strings[1], the same entry restorePublicKeySpec checks the blob's type name
     * against.
     */
    private static final String headerName;
    private static final String[] strings;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int chunkLength = 7;
        int key = 59;
        int index = -1;
        boolean lastPart = false;

        // Uses the same two-pass chunked XOR decoding as the other string tables, with this
        // class's own masks and keys.
        while (!packed.isEmpty()) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < packed.length()) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            // The second pass starts with a 24-character chunk and key 6.
            chunkLength = 24;
            key = 6;
            index = -1;
            lastPart = true;
        }

        strings = decoded;
        headerName = strings[1];
        keyTypeName = strings[2];
    }


    @Override
    protected KeyPair keyPairFor(byte[] publicBlob, byte[] privateBlob) throws Exception {
        // The public spec is built first because the private spec reuses its p, q and g.
        DSAPublicKeySpec publicKeySpec = restorePublicKeySpec(publicBlob);
        DSAPrivateKeySpec privateKeySpec = restorePrivateKeySpec(privateBlob, publicKeySpec);
        // strings[4] is the algorithm name handed to KeyPairSpec when the key pair is built.
        String keyAlgorithm = strings[4];

        return (new KeyPairSpec(keyAlgorithm, publicKeySpec, privateKeySpec)).toKeyPair();
    }

    @Override
    protected String sshAlgorithm() {
        return strings[0];
    }

    protected DSAPublicKeySpec restorePublicKeySpec(byte[] publicBlob) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(publicBlob));
        String _public_keyTypeName = reader.readString();
        String[] decoded = strings;
        // The type name is compared ignoring case. On a mismatch, checkArgument fails with
        // strings[3] as its message, before any numbers are read.
        Checks.checkArgument(decoded[1].equalsIgnoreCase(_public_keyTypeName), decoded[3]);
        // The blob is read in order, so the mpints must appear as p, q, g, y. DSAPublicKeySpec,
        // however, takes y first.
        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger y = reader.readMpint();

        return new DSAPublicKeySpec(y, p, q, g);
    }

    protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] privateBlob, DSAPublicKeySpec publicKeySpec) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(privateBlob));
        // Only the first mpint is read, and any bytes after it are ignored.
        BigInteger x = reader.readMpint();

        return new DSAPrivateKeySpec(x, publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
    }

}
