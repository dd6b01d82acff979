package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String defaultAlgorithm;
    private static final int blockSize = 16;
    private final byte[] passphraseBytes;
    private static final String[] messages;

    static {
        // decodes the string table
        String[] decoded = new String[3];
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
                        mask = 11;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (108 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
        defaultAlgorithm = messages[0];
    }

    public KeyFactory(String passphrase) {
        Checks.checkNotNull(passphrase);

        this.passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
    }

    public String getPassphrase() {
        return new String(passphraseBytes, StandardCharsets.UTF_8);
    }

    @Override
    public Key createKey(String algorithm, int keyLength) {
        boolean flag = SSHComFormat.isInactive();
        try {
            MessageDigest digest = MessageDigest.getInstance(messages[2]);
            byte[] buf = new byte[paddedLength(keyLength)];

            for (int offset = 0; offset <= buf.length - blockSize; ) {
                digest.update(passphraseBytes);
                digest.update(buf, 0, offset);
                System.arraycopy(digest.digest(), 0, buf, offset, blockSize);
                offset += blockSize;
                if(flag)
                {
                    break;
                }
            }
            return new SecretKeySpec(buf, 0, keyLength, algorithm);

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public byte[] createIv(int length) {
        Checks.checkMinimum(length, 0L, messages[1]);

        return new byte[length];
    }

    private int paddedLength(int keyLength) {
        boolean flag = SSHComFormat.isActive();
        int length = flag ? keyLength > blockSize ? keyLength : blockSize: keyLength;
        int remainder = length % blockSize;
        return flag ? remainder == 0 ? length: length + (blockSize - remainder) : remainder;
    }
}
