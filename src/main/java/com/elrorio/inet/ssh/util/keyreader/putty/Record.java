/*
 * Holds one parsed key record: algorithm name, encryption algorithm, optional comment, public and
 * private key blobs, MAC bytes, and the derivation that turns a passphrase into keys. The class
 * also owns a process-wide static flag that the derivation classes read and write. Its static
 * initializer sets the flag to true. Any call to isCheckEnabled, isCheckDisabled or
 * setCheckEnabled first initializes this class, so readers never see the field before that
 * initializer has run.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class Record {

    private static final String fallback;
    /**
     * A single static value shared by every Record instance and by both derivation classes.
     */
    private static boolean checkEnabled;
    private static final String[] strings;

    public final String algorithm;
    public final String encryptionAlgorithm;
    public final String comment;
    public final byte[] publicKeyData;
    public final byte[] privateKeyData;
    public final byte[] mac;
    public final Record$KeyDerivation keyDerivation;

    /**
     * Arrays are stored by reference, not copied, so later changes by the caller show through.
     * comment is the only argument not passed to checkNotNull.
     */
    public Record(String algorithm, String encryptionAlgorithm, String comment, byte[] publicKeyData, byte[] privateKeyData, byte[] mac, Record$KeyDerivation keyDerivation) {
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        Preconditions.checkNotNull(encryptionAlgorithm);
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        Preconditions.checkNotNull(publicKeyData);
        this.publicKeyData = publicKeyData;
        Preconditions.checkNotNull(privateKeyData);
        this.privateKeyData = privateKeyData;
        Preconditions.checkNotNull(mac);
        this.mac = mac;
        Preconditions.checkNotNull(keyDerivation);
        this.keyDerivation = keyDerivation;
    }

    public boolean encrypted() {
        // With the flag set, isCheckDisabled() is false. The method then returns true exactly when
        // encryptionAlgorithm differs, ignoring case, from the table entry strings[2].
        return isCheckDisabled() == encryptionAlgorithm.equalsIgnoreCase(strings[2]);
    }

    @Override
    public String toString() {
        boolean enabled = isCheckEnabled();

        // Byte arrays print element by element through Arrays.toString. A null comment appends the
        // text null, and keyDerivation contributes its own toString.
        StringBuilder sb = (new StringBuilder()).append(strings[8]).append(algorithm).append('\'').append(strings[0]).append(encryptionAlgorithm).append('\'').append(strings[7]).append(comment).append('\'').append(strings[5]).append(Arrays.toString(publicKeyData)).append(strings[3]).append(Arrays.toString(privateKeyData)).append(strings[1]).append(Arrays.toString(mac)).append(strings[6]).append(keyDerivation).append('}');

        if (!enabled) {
            Message.setMarker("");
        }

        return sb.toString();
    }

    // Decodes the string table from two length-prefixed blocks, each with its own key.
    static {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        String s = "";
        int length = "".length();
        int chunkLength = 23;
        int pos = -1;
        int key = 65;
        boolean lastBlock = false;
        // Runs during class initialization, before any static accessor can return, so the flag
        // starts as true.
        setCheckEnabled(true);
        while (true) {
            pos++;
            char[] ac = (s.isEmpty() ? "" : s.substring(pos, pos + chunkLength)).toCharArray();
            for (int i = 0; i < ac.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 70;
                        break;

                    case 1:
                        mask = 9;
                        break;

                    case 2:
                        mask = 80;
                        break;

                    case 3:
                        mask = 96;
                        break;

                    case 4:
                        mask = 85;
                        break;

                    case 5:
                        mask = 62;
                        break;

                    default:
                        mask = 67;
                        break;
                }
                ac[i] = (char) (ac[i] ^ (key ^ mask));
            }

            decoded[count++] = (new String(ac)).intern();
            pos += chunkLength;
            // The length of each later chunk is the character code found right after the previous
            // chunk.
            if (pos < length) {
                chunkLength = s.charAt(pos);
                continue;
            }
            // The block is read in two passes. The first uses key 65 and a first chunk of 23
            // characters; the second uses key 44 and 11. The table is published only after the
            // second pass.
            if (lastBlock) {
                strings = decoded;
                fallback = strings[4];
                break;
            }
            s = "";
            length = "".length();
            chunkLength = 11;
            pos = -1;
            key = 44;
            lastBlock = true;
        }
    }


    /**
     * Changes the flag for the whole process. This affects later encrypted() results and the loop
     * and padding in the null derivation.
     */
    public static void setCheckEnabled(boolean enabled) {
        checkEnabled = enabled;
    }

    public static boolean isCheckEnabled() {
        return checkEnabled;
    }

    public static boolean isCheckDisabled() {
        return !isCheckEnabled();
    }
}
