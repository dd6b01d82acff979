/*
 * Pairs a public key with the date it was stored. The two-argument constructor rejects nulls for
 * both, the one-argument form uses the current time, and the no-argument form leaves both null
 * until the setters run. toString uses a small static message table built when the class
 * initializes.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Preconditions;
import com.elrorio.util.Tagged;

import java.security.PublicKey;
import java.util.Date;

@Tagged
public class PublicKeyRecord {

    ////////////////
    // Properties //
    ////////////////

    private PublicKey key;
    private Date creationDate;


    //////////////////
    // Constructors //
    //////////////////

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Preconditions.checkNotNull(key);
        this.key = key;
        // Going through the setter gives the date the same null check as a later setCreationDate
        // call.
        setCreationDate(creationDate);
    }

    public PublicKeyRecord(PublicKey key) {
        // The creation date is taken as the moment this record is built.
        this(key, new Date());
    }

    /**
     * Both fields stay null, so toString prints them as null until the setters are called.
     */
    public PublicKeyRecord() {
    }


    /////////////////////////
    // Property Accessors //
    /////////////////////////

    public PublicKey getKey() {
        return key;
    }

    public void setKey(PublicKey key) {
        Preconditions.checkNotNull(key);
        this.key = key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Preconditions.checkNotNull(creationDate);
        this.creationDate = creationDate;
    }


    // Object overrides
    @Override
    public String toString() {
        StringBuilder s;
        s = new StringBuilder();
        // Appends messages[0], the key, messages[1], the date and a closing brace, in that order.
        s = (s = (s = (s = s.append(messages[0]).append(key)).append(messages[1])).append(creationDate)).append('}');
        return s.toString();
    }


    // decodes the string table
    static {
        // Builds the two-entry messages table with the same chunked XOR scheme as the other
        // classes, using its own key cycle.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunk = '\u0015';
        int offset = -1;
        while (length > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunk).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case (0):
                        key = 12;
                        break;
                    case (1):
                        key = 95;
                        break;
                    case (2):
                        key = 62;
                        break;
                    case (3):
                        key = 123;
                        break;
                    case (4):
                        key = 112;
                        break;
                    case (5):
                        key = 77;
                        break;
                    default:
                        key = 110;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (50 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunk) >= length)
                break;
            chunk = encoded.charAt(offset);
        }
        messages = decoded;
    }

    /**
     * Assigned once by the static block and read only by toString.
     */
    private static final String[] messages;
}
