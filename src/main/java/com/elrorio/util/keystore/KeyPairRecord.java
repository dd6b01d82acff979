/*
 * Holds one keystore entry: a key pair, its certificate chain and the date the entry was created.
 * The full constructor rejects nulls for all three. The shorter constructors fill in an empty
 * chain or the current time, and one takes the public key from the first certificate. The
 * no-argument constructor leaves every field null, so getPublic, certificate and toString need a
 * filled record. A static block also sets up the shared strings array that getStrings returns to
 * KeyPairMap and KeyPairMapSerializer.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Tagged;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

@Tagged
public class KeyPairRecord {

    ////////////////
    // Properties //
    ////////////////

    private KeyPair keyPair;
    /**
     * Stored and returned by reference; index 0 is what certificate() and the PrivateKey
     * constructor treat as the entry's own certificate.
     */
    private Certificate[] certificates;
    /**
     * Set to construction time by the shorter constructors; KeyPairMapSerializer.read replaces it
     * with the stored timestamp when one is present.
     */
    private Date creationDate;


    //////////////////
    // Constructors //
    //////////////////

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        // None of the three may be null; the array and date are kept as given, not copied.
        Preconditions.checkNotNull(keyPair);
        this.keyPair = keyPair;
        Preconditions.checkNotNull(certificates);
        this.certificates = certificates;
        Preconditions.checkNotNull(creationDate);
        this.creationDate = creationDate;
    }

    /**
     * Varargs accepts zero or more certificates; the creation date becomes the current time.
     */
    public KeyPairRecord(KeyPair keyPair, Certificate... certificates) {
        this(keyPair, certificates, new Date());
    }

    public KeyPairRecord(KeyPair keyPair) {
        // An empty chain rather than null, so callers can iterate it without a null check;
        // certificate() throws ArrayIndexOutOfBoundsException on it.
        this(keyPair, new Certificate[]{});
    }

    public KeyPairRecord(PrivateKey key, Certificate... certificates) {
        // The public half comes from certificates[0]; with no certificates this throws
        // ArrayIndexOutOfBoundsException before any null check, and the key is not compared with
        // the certificate.
        this(new KeyPair(certificates[0].getPublicKey(), key), certificates);
    }

    /**
     * Leaves all fields null; since every setter rejects null, a field set once cannot become null
     * again.
     */
    public KeyPairRecord() {
    }


    /////////////////////////
    // Property Accessors //
    /////////////////////////

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        Preconditions.checkNotNull(keyPair);
        this.keyPair = keyPair;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(Certificate[] certificates) {
        Preconditions.checkNotNull(certificates);
        this.certificates = certificates;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Preconditions.checkNotNull(creationDate);
        this.creationDate = creationDate;
    }


    /////////////
    // Methods //
    /////////////

    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    public X509Certificate certificate() {
        // A non-X.509 first entry throws ClassCastException, and an empty chain throws
        // ArrayIndexOutOfBoundsException.
        return (X509Certificate) certificates[0];
    }

    public CertifiedKeyPair asCertifiedKeyPair() {
        // The chain array is passed on as is, so the new object and this record share it.
        return new CertifiedKeyPair(keyPair.getPrivate(), keyPair.getPublic(), certificates);
    }


    // Object overrides
    @Override
    public String toString() {
        StringBuilder s;
        s = new StringBuilder();
        (s = (s = (s = (s = (s = (s = (s = s.append(labels[0]).append(keyPair)).append(labels[2]))).append(ArrayUtils.toString(certificates)))).append(labels[1])).append(creationDate)).append('}');
        return s.toString();
    }


    // decodes the string table
    static {
        // Decodes the three labels with the same chunked XOR scheme as the other tables, after
        // installing the shared strings array.
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        // Runs when the class initializes, so getStrings returns this one-slot array until
        // setStrings replaces it.
        setStrings(new String[1]);
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunk = '\u0017';
        int offset = -1;
        while (length > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunk).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case (0):
                        key = 52;
                        break;
                    case (1):
                        key = 21;
                        break;
                    case (2):
                        key = 65;
                        break;
                    case (3):
                        key = 114;
                        break;
                    case (4):
                        key = 41;
                        break;
                    case (5):
                        key = 1;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (45 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunk) >= length)
                break;
            chunk = encoded.charAt(offset);
        }
        labels = decoded;
    }

    /**
     * Static state shared by every caller of the class, which any code can replace through
     * setStrings.
     */
    private static String[] strings;

    public static void setStrings(String[] strings) {
        KeyPairRecord.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    /**
     * Assigned once by the static block and used only by toString.
     */
    private static final String[] labels;
}
