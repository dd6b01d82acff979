package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    public static final String NO_ENCRYPTION;
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map commentMap;
    private final byte[] keyPairData;

    private static final String[] strings;

    static {
        // decodes the string table, which is packed in two parts with different seeds
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int seed = 15;
        boolean lastPart = false;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            seed = 31;
            offset = -1;
            lastPart = true;
        }
        strings = decoded;
        NO_ENCRYPTION = strings[1];
    }

    public Record(String algorithm, String encryptionAlgorithm, Map commentMap, byte[] keyPairData) {
        Checks.checkNotNull(algorithm);
        Checks.checkNotNull(encryptionAlgorithm);
        Checks.checkNotNull(commentMap);
        Checks.checkNotNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.commentMap = new HashMap(commentMap);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        boolean tmp = encryptionAlgorithm.equalsIgnoreCase(strings[3]);
        return !SSHComFormat.isInactive() ? !tmp: tmp;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        return (String) commentMap.get(name);
    }

    public Iterator comments() {
        return commentMap.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        boolean flag = SSHComFormat.isInactive();
        if (!flag) {
            Checks.checkNotNull(cipherFactory);
            Checks.checkNotNull(keyFactory);

            if (!isEncrypted()) {
                return this;
            }
        }

        try {
            byte[] dec = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory)
                    .doFinal(keyPairData);

            return new Record(algorithm, NO_ENCRYPTION, commentMap, dec);

        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String algorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Checks.checkNotNull(algorithm);
        Checks.checkNotNull(cipherFactory);
        Checks.checkNotNull(keyFactory);

        try {
            byte[] enc = cipherFactory.createEncipher(algorithm, keyFactory).doFinal(keyPairData);

            return new Record(this.algorithm, algorithm, commentMap, enc);

        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }

    }

    @Override
    public String toString() {
        boolean flag = SSHComFormat.isInactive();
        StringBuilder tmp = new StringBuilder().append(algorithm).append(strings[4]);
        if (!flag) {
            tmp.append(isEncrypted() ? strings[2] : strings[0]);
        }
        return tmp.toString();
    }
}
