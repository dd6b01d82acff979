package com.elrorio.util.c;

import com.elrorio.util.yb;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * Key pair bundles.
 *
 */
@yb
public class KeyPairRecord {

    /**
     * Key pair.
     */
    private KeyPair keyPair;

    /**
     * Certificates.
     */
    private Certificate certificates[];

    /**
     * Creation date of the key pair.
     */
    private Date creationDate;

    /**
     * Constructor setting the values.
     * @param pair the key pair.
     * @param certificates certificates.
     * @param creationDate the creation date.
     */
    public KeyPairRecord(KeyPair pair, Certificate[] certificates, Date creationDate) {
        com.elrorio.util.j.a(pair);
        this.keyPair = pair;
        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    /**
     * Constructor setting a key and certificates and the current date as the creation date.
     * @param pair the key pair.
     * @param certificates certificates.
     */
    public KeyPairRecord(KeyPair pair, Certificate ... certificates) {
        this(pair, certificates, new Date());
    }

    /**
     * Constructor setting the key pair.
     * @param pair the key pair.
     */
    public KeyPairRecord(KeyPair pair) {
        this(pair, new Certificate[0]);
    }

    /**
     * Empty constructor.
     */
    public KeyPairRecord() {}

    /**
     * Returns the key pair.
     *
     * @return the key pair.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Sets the key pair.
     *
     * @param pair the key pair.
     */
    public void setKeyPair(KeyPair pair) {
        com.elrorio.util.j.a(pair);
        this.keyPair = pair;
    }

    /**
     * Returns the certificates.
     *
     * @return the certificates.
     */
    public Certificate[] getCertificates() {
        return certificates;
    }

    /**
     * Sets the certificates.
     *
     * @param certificates the certificates.
     */
    public void setCertificates(Certificate[] certificates) {
        com.elrorio.util.j.a(certificates);

        this.certificates = certificates;
    }

    /**
     * Returns the creation date.
     *
     * @return the creation date.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the creation date.
     *
     * @param creationDate the creation date.
     */
    public void setCreationDate(Date creationDate) {
        com.elrorio.util.j.a(creationDate);
        this.creationDate = creationDate;
    }

    /**
     * Returns the key pair public key.
     *
     * @return the key pair public key.
     */
    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    /**
     * Returns the key pair private key.
     *
     * @return the key pair private key.
     */
    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }	
    /**
     * Returns a String that represents the value of this object. 
     * @return a String that represents the value of this object. 
     */
    @Override
    public String toString() {
        return strings[1] + keyPair + strings[0] + 
              com.elrorio.util.i.a(certificates) + strings[2] + 
              creationDate + '}';
    }

    private static final String[] strings;
    static {
        int key[] = { 52, 81, 68, 108, 27 };
        String strs[] = new String[3];
        char chars0[] = "".toCharArray();
        for (int i = 0, n = chars0.length; i < n; i++)
            chars0[i] = (char) (chars0[i] ^ key[i % 5]);

        strs[0] = new String(chars0).intern();
        char chars1[] = "".toCharArray();
        for (int i = 0, n = chars1.length; i < n; i++)
            chars1[i] = (char) (chars1[i] ^ key[i % 5]);

        strs[1] = new String(chars1).intern();
        char chars2[] = "".toCharArray();
        for (int i = 0, n = chars2.length; i < n; i++)
            chars2[i] = (char) (chars2[i] ^ key[i % 5]);

        strs[2] = new String(chars2).intern();
        strings = strs;
    }

}
