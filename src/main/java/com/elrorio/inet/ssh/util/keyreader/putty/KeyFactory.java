/*
 * Derives symmetric keys from a passphrase, which is stored as UTF-8 bytes. Each round hashes a
 * writer's bytes followed by the passphrase with the digest named by strings[1], and copies 20
 * bytes of output into the key buffer. The buffer length comes from alignToDigestSize. The key
 * returned is the first keyLength bytes of the buffer. Both the number of rounds and the buffer
 * size depend on Record.isCheckEnabled(). createIv returns a zero-filled array of the requested
 * length.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;
import com.elrorio.util.RangeGenerator;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String cipherName;
    /**
     * Bytes copied from each digest result. The digest must produce at least this many bytes, or
     * arraycopy throws.
     */
    private static final int DIGEST_LENGTH = 20;
    private final byte[] passphraseBytes;
    private static final String[] strings;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int chunkLength = 13;
        int index = -1;

        while (!packed.isEmpty()) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (82 ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= packed.length()) {
                break;
            }
            chunkLength = packed.charAt(index);
        }

        strings = decoded;
        cipherName = strings[2];
    }


    /**
     * The passphrase is kept only as UTF-8 bytes, and getPassphrase decodes them again on each
     * call.
     */
    public KeyFactory(String passphrase) {
        Checks.notNull(passphrase);
        this.passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
    }

    public String getPassphrase() {
        return new String(passphraseBytes, StandardCharsets.UTF_8);
    }

    @Override
    public Key createKey(String cipherName, int keyLength) {
        boolean enabled = Record.isCheckEnabled();
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[1]);
            byte[] keyBytes = new byte[alignToDigestSize(keyLength)];
            ByteArrayDataWriter dataWriter = new ByteArrayDataWriter();
            RangeGenerator random = new RangeGenerator(0L, Integer.MAX_VALUE);
            int offset = 0;

            // digest() resets the digest, so each round hashes only that round's writer bytes plus
            // the passphrase. With checks enabled and keyLength 32, the buffer is 40 bytes. Rounds
            // run at offsets 0 and 20, then stop when offset 40 exceeds 40 - 20.
            while(offset <= keyBytes.length - DIGEST_LENGTH) {
                dataWriter.writeInt((int)random.next());
                digest.update(dataWriter.toByteArray());
                digest.update(passphraseBytes);
                System.arraycopy(digest.digest(), 0, keyBytes, offset, DIGEST_LENGTH);
                offset += DIGEST_LENGTH;
                // With checks disabled, the loop stops after the first round.
                if (!enabled) {
                    break;
                }
            }

            // Uses the cipherName parameter, which hides the static field of the same name. Only
            // the first keyLength bytes of the buffer form the key.
            return new SecretKeySpec(keyBytes, 0, keyLength, cipherName);
        } catch (Exception e) {
            // Checked exceptions, such as an unknown digest name, are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] createIv(int length) {
        // strings[0] is the failure message used when length is negative. A zero length is allowed
        // and gives an empty array.
        String message = strings[0];
        Checks.checkMin(length, 0L, message);
        // A new Java array is all zeros, so every IV from this factory has the same contents for a
        // given length.
        return new byte[length];
    }

    private int alignToDigestSize(int keyLength) {
        boolean enabled = Record.isCheckEnabled();
        int actual = keyLength;
        // With checks enabled, lengths below 20 are raised to 20 and others are rounded up to a
        // multiple of 20. For example, 16 gives 20, 32 gives 40 and 40 stays 40.
        if (enabled) {
            actual = keyLength > DIGEST_LENGTH ? keyLength : DIGEST_LENGTH;
        }
        int reminder = actual % DIGEST_LENGTH;
        if (!enabled) {
            return reminder;
        }

        return reminder == 0 ? actual : actual + (DIGEST_LENGTH - reminder);
    }

}
