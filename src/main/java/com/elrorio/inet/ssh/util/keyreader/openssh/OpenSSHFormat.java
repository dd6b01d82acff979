/*
 * Turns the bytes of a text key block into a KeyPair. The public restoreKeyPair first builds a
 * Record: it checks the first and last lines against markers that include the subclass's algorithm
 * name, reads two header fields and Base64-decodes the remaining lines. If the record is
 * encrypted, it is decrypted with a key made from the password and the record's IV. The subclass
 * then decodes the plain key bytes into a KeyPairSpec. Subclasses supply only the algorithm name
 * and that decoding step, and every marker and field name comes from the shared string table
 * filled in the static initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Checks;
import com.elrorio.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat  
{
	
    private static final String header;
    private static final String headerLine;
    private static final String footerLine;

    private static final String emptyValue = "";
    private static final String authPrefix;
    private static final String cipherPrefix;
    private static final String emptyPassphrase = "";

    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();

    protected OpenSSHFormat() {
        // Each instance registers two ciphers with its own factory, each taking two table entries
        // and the sizes 24 and 16 as given, so decrypt can look them up by the record's cipher
        // name.
        cipherFactory.add(tokens[4], tokens[16], 24);
        cipherFactory.add(tokens[2], tokens[0], 16);
    }

    @Override
    public KeyPair restoreKeyPair(byte[] data, String password) throws FormatException {
        // Both arguments are checked even when the key is not encrypted, so callers with no
        // password must still pass a non-null string.
        Checks.notNull(data);
        Checks.notNull(password);
        // Parse failures leave parseRecord as IllegalArgumentException, not FormatException,
        // because they are raised outside the try block below.
        Record record = parseRecord(data);

        try {

            if (record.isEncrypted()) {
                // Decryption must happen before the subclass decoding, which expects plain key
                // bytes; the IV from the header feeds the key derivation together with the
                // password.
                KeyFactory kf = new KeyFactory(password, record.getIv());
                record = record.decrypt(cipherFactory, kf);
            }

            return restoreKeyPair(record).toKeyPair();

        } catch (IOException ioe) {
            // Only the message is carried over into the FormatException.
            throw new FormatException(ioe.getMessage());
        } catch (GeneralSecurityException gse) {
            throw new FormatException(gse.getMessage());
        }      
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record Record) throws IOException;

    private Record parseRecord(byte[] data) {

        try {

            // Any exception below, including a failed line check, bad hex or bad Base64, is
            // replaced by one IllegalArgumentException with a fixed message.
            String s = new String(data, StandardCharsets.US_ASCII);

            String[] lines = readBodyLines(s);
        
            String        tag = findFieldValue(tokens[10], lines);
            String[]   fields = StringUtil.split(tag, emptyValue, false);
            // The first part is kept only when the split gives at least two parts; otherwise the
            // field becomes empty.
            String   element1 = fields.length >= 2 ? fields[0] : emptyValue;
        
            String        tag1 = findFieldValue(tokens[9], lines);
            String[]   fields1 = StringUtil.split(tag1, emptyValue, false);
            // Without two parts, the cipher name falls back to a table entry and the IV is empty;
            // with two parts, the second part is read as hex into the IV.
            String element3 = fields1.length >= 2 ? fields1[0] : tokens[11];
            byte[] element2 = fields1.length >= 2 ? hexToBytes(fields1[1].trim()) : new byte[0];
            byte[] element4 = decodeBody(lines);
        
            return new Record(getAlgorithm(), element1, element3, element2, element4);
            
        } catch (Exception e) {  
            throw new IllegalArgumentException(tokens[12]);
        }
    }

    private String[] readBodyLines(String s) throws IOException {
    	
        BufferedReader r = new BufferedReader(new StringReader(s));
        String firstLine = r.readLine();
        // The first line must start with the table prefix, then the algorithm name, then a suffix;
        // otherwise the check fails.
        Checks.isTrue(firstLine != null && firstLine.startsWith(tokens[3] + getAlgorithm() + tokens[14]), tokens[13]);

        List<String> list = new ArrayList<String>();
        for (String nextLine = r.readLine(); nextLine != null; nextLine = r.readLine())
            list.add(nextLine);
        // The last line must be the footer. With no lines after the header, the list is empty,
        // remove throws, and parseRecord reports it as IllegalArgumentException.
        String line = list.remove(list.size() - 1);
        Checks.isTrue(line.startsWith(tokens[15] + getAlgorithm() + footerLine), tokens[17]);
        return list.toArray(new String[0]);
    }

    private String findFieldValue(String name, String[] body) {
        for (int i = 0; i < body.length; i++) {
            String line = body[i];
            // The first line that starts with the name wins, and its remainder is trimmed; a
            // missing field gives an empty value.
            if (line.startsWith(name))
                return line.substring(name.length()).trim();
        }
        return emptyValue;
    }

    private byte[] hexToBytes(String s) {

        // Two hex digits make one byte, so "0aff" gives {0x0A, (byte) 0xFF}. An odd-length string
        // makes the last substring run past the end and throw.
        byte[] bytes = new byte[s.length()/2];

        for (int i = 0; i < s.length(); i += 2) {        
            bytes[i/2] = (byte)Integer.parseInt(s.substring(i, i+2), 16);
        }

        return bytes;
    }

    private byte[] decodeBody(String[] body) {

        StringBuffer buffer = new StringBuffer();

        // the encoded body starts at the first line without the separator
        int position = 0;
        while (position < body.length && body[position].indexOf(emptyValue) >= 0)
            position++;

        for (int i = position; i < body.length; i++)
            buffer.append(body[i]);

        return base64.decode(buffer.toString().toCharArray());
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal whenever they have the same concrete class, since the class
        // keeps no per-key state.
        return this == obj || obj != null && getClass().equals(obj.getClass());
    }

    private static final String[] tokens;

    static {
		
        String str1 = "";
        String[] intermediate = new String[18];
        java.util.Arrays.fill(intermediate, "");
        int a = 0;
        int b = -1;
        int c = 17;
        int newDelim = 37;
        boolean secondPart = false;
        
        // Each pass takes c characters after position b, XORs each with newDelim and a mask picked
        // by k % 7, and interns the result. The character after the run becomes the next run's
        // length. At the end of the first source, str1, b, c and newDelim are reset once for a
        // second pass, and the loop stops at the end of that one.
        while (!str1.isEmpty()) {
        
            b++;
            char[] n = str1.substring(b, b + c).toCharArray();
        
            for (int k = 0; k < n.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0: mask = 104; break;
                    case 1: mask = 52; break;
                    case 2: mask = 104; break;
                    case 3: mask = 64; break;
                    case 4: mask = 37; break;
                    case 5: mask = 14; break;
                    default: mask = 23; break;
                }
                n[k] ^= newDelim ^ mask;
            }
        
            intermediate[a++] = new String(n).intern();

            b += c;
            if (b < str1.length())
                c = str1.charAt(b);
            else
                if (!secondPart) {
                    secondPart = true;
                    newDelim = 49;
                    str1 = "";
                    b = -1;
                    c = 20;
                } else
                    break;
        }

        tokens = intermediate;
        // These named fields only alias entries of the table just built.
        authPrefix = tokens[7];
        footerLine = tokens[8];
        cipherPrefix = tokens[5];
        header = tokens[6];
        headerLine = tokens[1];
        
    }


}
