package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Checks;
import com.elrorio.util.HexCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PuTTY-format key parser. PuTTY keys are text-encoded and optionally
 * encrypted with the passphrase using one of the derivations described by
 * {@link Record$KeyDerivation}. This class parses the record, derives the
 * decryption key, and delegates full reconstruction of the key to the format
 * implementation for the specific algorithm.
 */
public abstract class PuttyFormat implements KeyPairFormat {
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[20];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int offset = -1;
        outer:
        while (true) {
            int key = 11;
            offset++;
            String chunk = packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 92;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 121;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 126;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }

                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                if (mode == 0) {
                    if (offset < packedLength) {
                        chunkLength = packed.charAt(offset);
                    } else {
                        STRINGS = decoded;
                        break outer;
                    }
                } else {
                    if (offset < packedLength) {
                        chunkLength = packed.charAt(offset);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u000e';
                    offset = -1;
                }

                key = 37;
                offset++;
                chunk = packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength);
                mode = 0;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyPair restoreKeyPair(byte[] keyBytes, String passphrase)
            throws FormatException {
        Checks.checkNotNull(keyBytes);
        boolean checkEnabled = Record.isCheckEnabled();
        Checks.checkNotNull(passphrase);

        try {
            Record record = parseRecord(keyBytes);
            byte[] privateKeyData = checkEnabled ? (record.encrypted() ? decryptPrivateKey(record, passphrase) : record.privateKeyData) : record.privateKeyData;
            return keyPairFor(record.publicKeyData, privateKeyData);
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    /**
     * Returns the keypair for the given key data of the implementation's algorithm.
     *
     * @param publicKeyData  public key data
     * @param privateKeyData private key data
     * @return keypair
     * @throws Exception thrown on error
     */
    protected abstract KeyPair keyPairFor(byte[] publicKeyData,
                                          byte[] privateKeyData)
            throws Exception;

    /**
     * Returns the implementation's algorithm as defined in the key's record.
     *
     * @return algorithm
     */
    protected abstract String sshAlgorithm();

    private Record parseRecord(byte[] keyBytes) {
        try {
            String text = new String(keyBytes, StandardCharsets.US_ASCII);
            Map<String, String> fields = parseFields(text);
            String algorithm = (String) fields.get(fields.keySet().stream().filter(PuttyFormat::isAlgorithmEntry).findFirst().get());
            boolean algorithmMatches = sshAlgorithm().equalsIgnoreCase(algorithm);
            Checks.checkArgument(algorithmMatches, String.format(STRINGS[5], algorithm));
            String encryption = (String) fields.get(STRINGS[15]);
            String comment = (String) fields.get(STRINGS[2]);
            byte[] publicKeyData = Base64Format.parseData((String) fields.get(STRINGS[19]));
            byte[] privateKeyData = Base64Format.parseData((String) fields.get(STRINGS[14]));
            byte[] mac = HexCodec.fromHex((String) fields.get(STRINGS[17]), "");
            Record$KeyDerivation keyDerivation = keyDerivationFor(fields);
            return new Record(algorithm, encryption, comment, publicKeyData, privateKeyData, mac, keyDerivation);
        } catch (Exception e) {
            throw new IllegalArgumentException(STRINGS[7]);
        }
    }

    private Map<String, String> parseFields(String text) throws Exception {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        boolean checkDisabled = Record.isCheckDisabled();
        Map<String, String> fields = new HashMap<>();

        String line;
        while ((line = reader.readLine()) != null) {
            Scanner scanner = (new Scanner(line)).useDelimiter("");
            String key = scanner.next().trim();
            String value = checkDisabled ? scanner.nextLine() : (scanner.hasNext() ? scanner.skip("").nextLine() : "");
            value = value.trim();

            if (checkDisabled) {
                value = readLines(reader, key.hashCode());
            } else {
                byte section = -1;
                switch (key.hashCode()) {
                    case -426490213:
                        if (key.equals(STRINGS[0])) {
                            section = 0;
                        }
                        break;
                    case 296442357:
                        if (key.equals(STRINGS[1])) {
                            section = 1;
                        }
                        break;
                    default:
                        break;
                }

                // Multi-line sections give their line count as the value.
                switch (section) {
                    case 0:
                    case 1:
                        value = readLines(reader, Integer.parseInt(value));
                        break;
                    default:
                        break;
                }
            }

            fields.put(key, value);
            if (checkDisabled) {
                break;
            }
        }

        return fields;
    }

    private String readLines(BufferedReader reader, int lineCount) throws IOException {
        StringBuilder builder = new StringBuilder();
        boolean checkEnabled = Record.isCheckEnabled();
        int count = 0;

        while (count < lineCount) {
            String line = reader.readLine();
            if (!checkEnabled) {
                throw new IOException(STRINGS[13]);
            }

            if (line == null) {
                throw new IOException(STRINGS[13]);
            }

            builder.append(line);
            ++count;
        }

        return builder.toString();
    }

    private Record$KeyDerivation keyDerivationFor(Map<String, String> fields) {
        boolean checkEnabled = Record.isCheckEnabled();
        String derivation = fields.get(STRINGS[18]);
        String salt = derivation;
        if (checkEnabled) {
            if (derivation == null) {
                return new Record$NullDerivation();
            }

            if (!derivation.startsWith(STRINGS[12])) {
                throw new IllegalArgumentException(String.format(STRINGS[8], derivation));
            }

            salt = fields.get(STRINGS[16]);
        }

        return Record$Argon2Derivation.derivationFor(derivation, salt, Integer.parseInt(fields.get(STRINGS[3])), Integer.parseInt(fields.get(STRINGS[4])), Integer.parseInt(fields.get(STRINGS[11])));
    }

    private byte[] decryptPrivateKey(Record record, String passphrase) throws Exception {
        Cipher cipher = Cipher.getInstance(STRINGS[6]);
        int keyLength = 32;
        Record$KeyData keyData = record.keyDerivation.keyDataFor(passphrase, keyLength, cipher.getBlockSize(), 32);
        cipher.init(2, new SecretKeySpec(keyData.cipherKeyData, 0, keyLength, STRINGS[9]), new IvParameterSpec(keyData.cipherIvKeyData));
        return cipher.doFinal(record.privateKeyData);
    }

    private static boolean isAlgorithmEntry(String key) {
        return key.startsWith(STRINGS[10]);
    }
}
