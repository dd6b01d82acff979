package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.crypto.Digest;
import com.elrorio.crypto.Md5Digest;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Checks;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Factory for secret keys and IVs derived from a passphrase and an IV.
 */
public class KeyFactory implements IKeyFactory {

    private final byte[] passphrase;
    private final byte[] iv;
    private static final String[] strings;

    /**
     * Creates an object of KeyFactory.
     *
     * @param passphrase passphrase the key is derived from
     * @param iv initialization vector, also used in key derivation
     */
    public KeyFactory(String passphrase, byte[] iv) {
        Checks.checkNotNull(passphrase);
        Checks.checkNotNull(iv);
        this.passphrase = passphrase.getBytes(StandardCharsets.UTF_8);
        this.iv = iv.clone();
    }

    /**
     * Fetch the configured <code>passphrase</code>.
     */
    public String getPassphrase() {
        return new String(passphrase, StandardCharsets.UTF_8);
    }

    /**
     * Fetch the configured <code>iv</code>.
     */
    public byte[] getIv() {
        return iv.clone();
    }

    /**
     * Returns Key instance derived from the passphrase and the IV.
     *
     * @param algorithm cipher algorithm
     * @param length key length
     * @return key instance as per algorithm
     */
    @Override
    public Key createKey(String algorithm, int length) {
        Checks.checkNotNull(algorithm);
        Message[] messages = OpenSshNewFormat.getMessages(); 
        
        Checks.checkRange(length, 0L, strings[2]);

        Message[] messages1 = messages;
        if (strings[0].equalsIgnoreCase(algorithm)) {
            Digest digest = Md5Digest.create();
            digest.update(passphrase);
            digest.update(iv, 0, 8);

            byte[] buf = digest.digest();

            byte[] value = ArrayUtils.copyOfRange(buf, 0, length);
            return new SecretKeySpec(value, algorithm);
        }

        Digest digest = Md5Digest.create();
        int digestLen = digest.getDigestLength();
        byte[] value = new byte[roundUp(length, digestLen)];

        for (int offset = 0; offset <= value.length - digestLen; offset +=
                digestLen) {
            digest.update(passphrase);
            digest.update(iv);

            byte[] buf = digest.digest();
            System.arraycopy(buf, 0, value, offset, buf.length);

            digest.update(buf, 0, buf.length);
            if (messages1 != null) {
                break;
            }
        }
        return new SecretKeySpec(value, 0, length, algorithm);
    }

    /**
     * Returns IV bytes taken from the configured IV.
     *
     * @param keySpec IV length
     * @return byte array containing IV
     */
    @Override
    public byte[] createIv(int keySpec) {
        Checks.checkRange(keySpec, 0L, strings[1]);

        byte[] value = new byte[keySpec];
        int len = Math.min(value.length, iv.length);
        System.arraycopy(iv, 0, value, 0, len);
        return value;
    }

    /**
     * Rounds up the key length value to a multiple of the digest length.
     *
     * @param value key length to be rounded up.
     * @param blocksize digest length.
     * @return round up value
     */
    private int roundUp(int value, int blocksize) {
        Message[] messages = OpenSshNewFormat.getMessages();
        if (messages == null)
            value = (value > blocksize) ? value : blocksize;

        int mod = value % blocksize;

        return messages != null ? mod : (mod == 0)
                ? value : value + (blocksize - mod);
    }

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int pos = 0;
            while (true) {
                if (chars.length <= pos) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 85;
                        break;
                    case 4:
                        key = 100;
                        break;
                    case 5:
                        key = 14;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (58 ^ key));
                pos++;
            }
        }
    }

}
