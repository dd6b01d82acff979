/*
 * Parses the text of a key file into a Record, decrypts it with the passphrase and hands it to the
 * subclass, which turns the key data into a KeyPairSpec and then a KeyPair. The public
 * restoreKeyPair runs these steps in order: parseRecord, then Record.decrypt with the global
 * CipherFactory and a KeyFactory built from the passphrase, then the abstract
 * restoreKeyPair(Record). The static active flag is one switch shared by every subclass.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Checks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the readers of ssh.com key files: a first and a last line around the header lines
 * (<code>name: value</code>, continued by a trailing backslash) and the Base64 body. The body holds
 * two numbers, the key type, the cipher and the (possibly encrypted) key data, which the
 * passphrase decrypts before the implementation for the algorithm restores the key pair.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    private static boolean active = true;

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isInactive() {
        return !isActive();
    }

    @Override
    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        // Null data or a null passphrase is rejected before any parsing.
        Checks.checkNotNull(data);
        Checks.checkNotNull(passphrase);
        Record record = parseRecord(data);
        try {
            // The record is replaced by what decrypt returns, so the subclass reads the decrypted
            // key data.
            record = record.decrypt(CipherFactory.getGlobalInstance(), new KeyFactory(passphrase));
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException | GeneralSecurityException e) {
            // Parse failures are already wrapped inside parseRecord, so only decryption and
            // key-building failures are caught here.
            throw new FormatException(e);
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    private Record parseRecord(byte[] data) throws FormatException {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(new String(data, StandardCharsets.US_ASCII)));
            List<String> lines = new ArrayList<>();
            // The first line, the opening marker, is read and discarded.
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            // Drops the closing marker; with fewer than two lines the list is empty, remove(-1)
            // throws IndexOutOfBoundsException, and the catch turns it into a FormatException.
            lines.remove(lines.size() - 1);

            Map<String, String> headers = new HashMap<>();
            int i = 0;
            // The headers end at the first line without a colon; that line and every line after it
            // form the body.
            for (; i < lines.size() && lines.get(i).indexOf(':') >= 0; i++) {
                String line = lines.get(i);
                int colon = line.indexOf(':');
                StringBuilder value = new StringBuilder(line.substring(colon + 1).trim());
                // A trailing backslash pulls in the next line, so "Comment: abc\" followed by "
                // def" gives "abcdef"; on the last line the backslash is kept.
                while (value.length() > 0 && value.charAt(value.length() - 1) == '\\' && i + 1 < lines.size()) {
                    value.setLength(value.length() - 1);
                    value.append(lines.get(++i).trim());
                }
                // A repeated header name keeps only its last value.
                headers.put(line.substring(0, colon).trim(), value.toString());
            }
            StringBuilder body = new StringBuilder();
            for (; i < lines.size(); i++) {
                // Body lines are trimmed and joined with no separator before Base64 decoding.
                body.append(lines.get(i).trim());
            }

            DataReader body64 = new DataReader(new ByteArrayInputStream(Base64Format.parseData(body.toString())));
            // The two leading numbers are skipped unchecked.
            body64.readInt();
            body64.readInt();
            // The key type is discarded; the algorithm comes from getAlgorithm() instead.
            body64.readString();
            String cipher = body64.readString();
            byte[] keyPairData = body64.readStringAsByteArray();
            return new Record(getAlgorithm(), cipher, headers, keyPairData);
        } catch (Exception e) {
            // Any failure in reading, Base64 decoding or the DataReader surfaces as a
            // FormatException.
            throw new FormatException(e);
        }
    }
}
