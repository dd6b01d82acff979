package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String algorithmName;
    private static final String[] strings;

    static {
        // decodes the string table
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (69 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
        algorithmName = strings[0];
    }

    @Override
    protected String getAlgorithm() {
        return strings[1];
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record r) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(r.getKeyPairData()));
        DataReader keyReader = new DataReader(new ByteArrayInputStream(dataReader.readStringAsByteArray()));

        keyReader.readMpint();
        BigInteger p = keyReader.readMpint();
        BigInteger g = keyReader.readMpint();
        boolean flag = isInactive();
        BigInteger q = keyReader.readMpint();
        BigInteger y = keyReader.readMpint();
        boolean flag_1 = flag;
        BigInteger x = keyReader.readMpint();

        KeyPairSpec keyPairSpec = new KeyPairSpec(strings[0],
                new DSAPublicKeySpec(y, p, q, g),
                new DSAPrivateKeySpec(x, p, q, g));
        if(flag_1)
        {
            Message.setMarker("");
        }
        return keyPairSpec;
    }
}
