/*
 * Stretches a passphrase into a cipher key. Each round hashes a running counter together with the
 * passphrase, giving one 20-byte block, using the digest algorithm named in the label table. The
 * buffer is first padded up to whole blocks, then cut back to the requested key size. The IV is
 * all zeros and no MAC key is produced. Both the loop and the padding read the shared flag that
 * Record keeps.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.ArrayUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Record$NullDerivation implements Record$KeyDerivation {

    private static final String[] labels;
    private static final int DIGEST_LENGTH = 20;

    @Override
    public Record$KeyData keyDataFor(String password, int keySize, int ivSize, int macSize) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(labels[0]);
        boolean isCheckEnabled = Record.isCheckEnabled();
        // The buffer length is a whole number of 20-byte blocks, so each arraycopy stays in
        // bounds.
        byte[] derived = new byte[paddedLength(keySize)];
        byte[] derivedKey = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayDataWriter writer = new ByteArrayDataWriter();
        int pos = 0;
        int size = 0;

        do {
            // Stops once another 20-byte block would not fit. For a 40-byte buffer, blocks land at
            // 0 and 20; the third test, 40 > 20, exits.
            if (size > derived.length - DIGEST_LENGTH) {
                break;
            }

            // The counter is written first and grows each round, so every block hashes different
            // input.
            writer.writeInt(pos++);
            digest.update(writer.toByteArray());
            digest.update(derivedKey);
            // digest() resets the MessageDigest, so the next round starts from an empty state.
            System.arraycopy(digest.digest(), 0, derived, size, DIGEST_LENGTH);
            size += DIGEST_LENGTH;
        } while (isCheckEnabled);

        // Skips the copy when no padding was added. Otherwise it keeps only the first keySize
        // bytes, so a key size of 32 keeps 32 of 40.
        byte[] keyBytes = (derived.length == keySize) ? derived : ArrayUtils.copy(derived, 0, new byte[keySize]);
        // The IV is ivSize zero bytes and the MAC key is null, so callers cannot assume macKeyData
        // is present.
        return new Record$KeyData(keyBytes, new byte[ivSize], null);
    }

    @Override
    public String toString() {
        return labels[1];
    }

    private int paddedLength(int keySize) {
        // Sizes below one block are raised to 20. While the flag is set, the result is rounded up
        // to a multiple of 20: 16 gives 20, 32 gives 40, 40 stays 40.
        int length = Math.max(keySize, DIGEST_LENGTH);
        boolean isCheckDisabled = Record.isCheckDisabled();
        int remainder = length % DIGEST_LENGTH;
        int result = remainder;
        if (!isCheckDisabled) {
            if (remainder != 0) {
                length += (DIGEST_LENGTH - remainder);
            }
            result = length;
        }
        return result;
    }

    // Decodes the label strings from a length-prefixed block.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String s = "";
        int length = "".length();
        int chunkLength = 4;
        int pos = -1;
        while (true) {
            pos++;
            char[] ac = (s.isEmpty() ? "" : s.substring(pos, pos + chunkLength)).toCharArray();
            for (int i = 0; i < ac.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 90;
                        break;

                    case 1:
                        mask = 87;
                        break;

                    case 2:
                        mask = 10;
                        break;

                    case 3:
                        mask = 36;
                        break;

                    case 4:
                        mask = 127;
                        break;

                    case 5:
                        mask = 33;
                        break;

                    default:
                        mask = 62;
                        break;
                }
                ac[i] = (char) (ac[i] ^ (39 ^ mask));
            }

            decoded[count++] = (new String(ac)).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = s.charAt(pos);
                continue;
            }
            labels = decoded;
            break;
        }
    }
}
