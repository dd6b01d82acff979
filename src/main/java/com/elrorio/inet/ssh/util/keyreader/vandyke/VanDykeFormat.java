/*
 * Parses a text-armoured key pair and rebuilds it through a subclass. restoreKeyPair calls
 * parseRecord, which first drops the opening and closing marker lines in extractBodyLines.
 * parseHeaders then moves the leading header lines into a map. The remaining lines are joined,
 * Base64-decoded and read field by field into a Record. Records flagged as encrypted are rejected,
 * and plain ones go to the subclass's restoreKeyPair(Record). That method builds the KeyPairSpec,
 * and getAlgorithm names the key algorithm stored in the Record.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;
import com.elrorio.inet.util.Base64;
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

public abstract class VanDykeFormat implements KeyPairFormat {

    private static final String headerKeyword;
    private static final String footerKeyword;
    private static final String empty = "";
    private final Base64 base64 = new Base64();
    private static String[] stringTable;
    /**
     * Eight entries filled once by the static block: 0 and 6 are the opening and closing line
     * prefixes, 1 and 5 their error messages, and 3 and 4 the errors for encrypted and unparseable
     * input.
     */
    private static final String[] messages;

    static {
        // decodes the message table from two blocks, each with its own key
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Each class initialisation replaces the shared string table with a new two-slot array.
        setStringTable(new String[2]);
        String s = "";
        int length = "".length();
        char segmentLength = ')';
        int key = 106;
        boolean lastBlock = false;
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] ch = s.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < ch.length; i++) {
                int c;
                switch (i % 7) {
                    case 0:
                        c = 120;
                        break;
                    case 1:
                        c = 89;
                        break;
                    case 2:
                        c = 54;
                        break;
                    case 3:
                        c = 83;
                        break;
                    case 4:
                        c = 71;
                        break;
                    case 5:
                        c = 72;
                        break;
                    default:
                        c = 59;
                }
                ch[i] = (char) (ch[i] ^ (key ^ c));
            }
            decoded[count++] = new String(ch).intern();
            if ((pos += segmentLength) < length) {
                segmentLength = s.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s = "";
            length = "".length();
            segmentLength = '\'';
            key = 44;
            lastBlock = true;
            pos = -1;
        }

        messages = decoded;

        footerKeyword = messages[7];


        headerKeyword = messages[2];
    }

    @Override
    public KeyPair restoreKeyPair(byte[] encodedBytes, String password) throws FormatException {
        Checks.checkNotNull(encodedBytes);
        Checks.checkNotNull(password);
        // parseRecord runs outside the try, so unparseable input reaches the caller as
        // IllegalArgumentException, not FormatException.
        Record record = parseRecord(encodedBytes);
        try {
            // Only unencrypted records reach the subclass; the password is null-checked but never
            // used.
            if (record.isEncrypted()) {
                throw new FormatException(messages[3]);
            } else {
                return restoreKeyPair(record).toKeyPair();
            }
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    protected abstract String getAlgorithm();

    private Record parseRecord(byte[] encodedBytes) {
        Checks.checkNotNull(encodedBytes);
        try {
            // Bytes outside ASCII decode to replacement characters rather than failing here.
            String contents = new String(encodedBytes, StandardCharsets.US_ASCII);
            String[] lines = extractBodyLines(contents);
            Map headers = new HashMap();
            int i = parseHeaders(lines, headers);

            // Body lines are joined with no separator, so the Base64 decoder sees one continuous
            // run.
            StringBuffer buf = new StringBuffer();
            for (; i < lines.length; i++) {
                buf.append(lines[i]);
            }

            char[] encodedContent = buf.toString().toCharArray();
            byte[] content = base64.decode(encodedContent);
            DataReader reader = new DataReader(new ByteArrayInputStream(content));
            // The leading int is discarded. The fields after it must come in this fixed order:
            // cipher bytes, cipher name, IV, then encrypted data.
            reader.readInt();
            byte[] cipherBytes = reader.readStringAsByteArray();
            String cipher = reader.readString();
            byte[] ivBytes = reader.readStringAsByteArray();
            byte[] encryptedDataBytes = reader.readStringAsByteArray();
            Record record = new Record(getAlgorithm(), cipher, headers, cipherBytes, ivBytes, encryptedDataBytes);

            return record;

        } catch (Exception e) {
            throw new IllegalArgumentException(messages[4]);
        }
    }

    private String[] extractBodyLines(String contents) throws IOException {
        BufferedReader reader = new BufferedReader((new StringReader(contents)));
        String line = reader.readLine();

        // The opening line is consumed here and never returned with the body.
        Checks.checkArgument(line != null && line.startsWith(messages[0]), messages[1]);

        List list = new ArrayList();
        line = reader.readLine();
        while (line != null) {
            list.add(line);
            line = reader.readLine();
        }

        //remove footer
        String footer = (String)list.remove(list.size() - 1);
        // With no line after the opening one, list.remove(-1) throws IndexOutOfBoundsException
        // before this check.
        Checks.checkArgument(footer.startsWith(messages[6]), messages[5]);

        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * Returns the index of the first non-header line. Each header line is split at its separator
     * into a trimmed key and value, the value is empty when the separator is the last character,
     * and a repeated key keeps its last value.
     */
    private int parseHeaders(String[] lines, Map headers) {
        int i = 0;

        int colon = lines[i].indexOf("");
        while (i < lines.length) {
            if (colon < 0) {
                break;
            }

            String key = lines[i].substring(0, colon).trim();
            String value = colon < (lines[i].length() - 1) ? lines[i].substring(colon + 1).trim() : "";

            headers.put(key, value);

            i++;
            colon = lines[i].indexOf("");
        }

        return i;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        // Equality depends only on the runtime class, so any two instances of the same subclass
        // are equal.
        return (getClass().equals(other.getClass()));
    }

    /**
     * The table is static and shared by all instances, with no synchronisation.
     */
    public static void setStringTable(String[] table) {
        stringTable = table;
    }

    public static String[] getStringTable() {
        return stringTable;
    }
}
