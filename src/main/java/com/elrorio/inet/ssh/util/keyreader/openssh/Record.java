/*
 * Holds one key record: its algorithm, proc type, encryption algorithm name, IV and key pair
 * bytes. The IV and key bytes are copied on the way in and on the way out, so a record cannot be
 * changed after it is built. decrypt and encrypt each run the whole key data through a cipher from
 * the given CipherFactory, keyed through the IKeyFactory, and return a new record. A static string
 * table supplies the name that isEncrypted compares against, the name decrypt stores, and the
 * labels used by toString. isEncrypted, decrypt and toString also change their behaviour depending
 * on whether OpenSshNewFormat.getMessages() returns null.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;

/**
 * <p>A decoded key record: the key algorithm, the proc type, the encryption algorithm, the IV
 * and the (possibly encrypted) key pair data.</p>
 */
public class Record {

    /**
     * Set from the same table entry that decrypt writes as the encryption algorithm of the record
     * it returns.
     */
    public static final String NO_ENCRYPTION;
    /**
     * Entries are looked up by position, so the order the static block fills them in must not
     * change.
     */
    private static final String[] strings;

    // Decodes the class's string table.
    static {
        // Every slot is pre-filled so that any entry the loop does not reach is still non-null.
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int chunkLength = 4;
        int key = 70;
        int index = -1;
        boolean lastPart = false;

        // Each round takes chunkLength characters after index, XORs each one with key ^ mask, and
        // stores the result as the next entry. The mask is chosen by position modulo 7, so
        // position 8 uses the case-1 mask. When the packed text runs out, a second pass starts
        // with its own key and first chunk length.
        while (!packed.isEmpty()) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                // XOR with the same key ^ mask pair undoes itself, so one routine both encodes and
                // decodes.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            // The character right after a chunk gives the length of the next chunk, so packed text
            // alternates length characters and payload runs.
            if (index < packed.length()) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // lastPart limits decoding to two passes, so the loop always ends after the second
            // one.
            if (lastPart) {
                break;
            }
            packed = "";
            chunkLength = 4;
            key = 10;
            index = -1;
            lastPart = true;
        }

        strings = decoded;
        NO_ENCRYPTION = strings[3];
    }

    private final String algorithm;
    private final String procType;
    private final String encryptionAlgorithm;
    private final byte[] iv;
    private final byte[] keyPairData;


    /**
     * algorithm and encryptionAlgorithm must be non-empty, while procType, iv and keyPairData only
     * need to be non-null. The arrays are cloned, so later changes by the caller do not reach this
     * record.
     */
    public Record(String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData) {
        Checks.notEmpty(algorithm);
        Checks.notNull(procType);
        Checks.notEmpty(encryptionAlgorithm);
        Checks.notNull(iv);
        Checks.notNull(keyPairData);

        this.algorithm = algorithm;
        this.procType = procType;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.iv = iv.clone();
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getProcType() { return procType; }

    /**
     * The stored name is compared to strings[0] ignoring case. When getMessages() returns null the
     * result is negated, so the answer depends on both the stored name and that shared state.
     */
    public boolean isEncrypted() {
        Message[] messages = OpenSshNewFormat.getMessages();
        boolean matches = this.encryptionAlgorithm.equalsIgnoreCase(strings[0]);
        if (messages == null) {
            matches = !matches;
        }

        return matches;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * Returns a fresh copy each call, so callers cannot change the stored IV.
     */
    public byte[] getIv() {
        return iv.clone();
    }

    public byte[] getKeyPairData() { return keyPairData.clone(); }

    /**
     * <p>Constructs and returns a new `Record` instance after decrypting the receiving instance.</p>
     *
     * <p>If the receiving instance is actually unencrypted, this function returns a reference to the receiving
     * instance itself, without creating a new instance.</p>
     *
     * @param cipherFactory the factory which will provide us with the proper Cipher for the task
     * @param keyFactory    the factory which will provide the Key and IV as needed
     * @return the decrypted instance
     * @throws FormatException if anything goes wrong in the course of the decryption
     */
    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        // The null checks and the early return for an unencrypted record happen only when
        // getMessages() returns null. Otherwise the method goes straight to decryption.
        Message[] messages = OpenSshNewFormat.getMessages();

        if (messages == null) {
            Checks.notNull(cipherFactory);
            Checks.notNull(keyFactory);
            if (!this.isEncrypted()) {
                return this;
            }
        }

        try {
            // The whole key data goes through one doFinal call. The result keeps the algorithm,
            // proc type and IV, and stores strings[3] (the NO_ENCRYPTION value) as its encryption
            // algorithm.
            byte[] decrypted = cipherFactory.createDecipher(this.encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
            return new Record(this.algorithm, this.procType, strings[3], this.iv, decrypted);
        } catch (Exception e) {
            // Any failure, from cipher lookup to padding, becomes a FormatException that carries
            // only the message; the original exception is not attached as the cause.
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * The new record records cipherName as its encryption algorithm. This record's IV is carried
     * over unchanged but is not passed to the cipher factory here.
     */
    public Record encrypt(String cipherName, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Checks.notEmpty(cipherName);
        Checks.notNull(cipherFactory);
        Checks.notNull(keyFactory);

        try {
            byte[] encrypted = cipherFactory.createEncipher(cipherName, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, procType, cipherName, iv, encrypted);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        Message[] messages = OpenSshNewFormat.getMessages();
        // The text starts with the algorithm. When getMessages() is null, strings[4] is appended
        // and then strings[1] or strings[2] depending on isEncrypted. Otherwise only strings[4]
        // follows.
        StringBuilder builder = (new StringBuilder()).append(this.algorithm);
        String part = strings[4];
        if (messages == null) {
            StringBuilder appended = builder.append(part);
            if (this.isEncrypted()) {
                part = strings[1];
            } else {
                part = strings[2];
            }

            builder = appended;
        }

        return builder.append(part).toString();
    }

}
