package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String algorithmName;
    private static final String[] names;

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
                        mask = 67;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (42 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        names = decoded;
        algorithmName = names[0];
    }

    @Override
    protected String getAlgorithm() {
        return names[0];
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record r) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(r.getKeyPairData()));

        boolean flag = isActive();
        DataReader keyReader = new DataReader(new ByteArrayInputStream(dataReader.readStringAsByteArray()));

        BigInteger publicExponent = keyReader.readMpint();
        BigInteger privateExponent = keyReader.readMpint();
        boolean flag_1 = flag;
        BigInteger modulus = keyReader.readMpint();
        KeyPairSpec keyPairSpec = new KeyPairSpec(names[1], new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, privateExponent));
        if(Message.getMarker() == null)
        {
            setActive(!flag_1);
        }
        return keyPairSpec;
    }


}
