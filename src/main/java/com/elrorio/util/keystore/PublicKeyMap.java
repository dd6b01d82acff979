package com.elrorio.util.keystore;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Checks;
import com.elrorio.util.Tagged;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

@Tagged
public class PublicKeyMap {

    ////////////////
    // Properties //
    ////////////////

    private Map<String, PublicKeyRecord> entries;


    //////////////////
    // Constructors //
    //////////////////

    public PublicKeyMap(Map<String, PublicKeyRecord> entries) {
        // Stored by reference, not copied, so changes through either this object or the caller's
        // reference are visible to both.
        Checks.checkNotNull(entries);
        this.entries = entries;
    }

    public PublicKeyMap(PublicKeyMap map) {
        // Shallow copy into a new LinkedHashMap in the source's iteration order; the
        // PublicKeyRecord objects stay shared.
        this(new LinkedHashMap<String, PublicKeyRecord>(map.entries));
    }

    /**
     * The raw LinkedHashMap causes the unchecked warning, and its insertion order fixes the order
     * that getAliases returns.
     */
    @SuppressWarnings("unchecked")
    public PublicKeyMap() {
        this(new LinkedHashMap());
    }


    /////////////////////////
    // Property Accessors //
    /////////////////////////

    public Map<String, PublicKeyRecord> getEntries() {
        // Returns the live backing map, so edits through it skip the null checks in set.
        return entries;
    }

    public void setEntries(Map<String, PublicKeyRecord> entries) {
        Checks.checkNotNull(entries);
        this.entries = entries;
    }


    /////////////
    // Methods //
    /////////////

    public String[] getAliases() {
        Collection<String> keys = entries.keySet();
        // A snapshot array that later map changes do not affect; empty when the map is empty.
        return keys.toArray(new String[keys.size()]);
    }

    public boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public PublicKeyRecord get(String alias) {
        // An absent alias is rejected instead of returning null, so callers that may miss should
        // test contains first.
        Checks.checkArgument(contains(alias), messages[1]);
        return entries.get(alias);
    }

    public void set(String alias, PublicKeyRecord record) {
        Checks.checkNotNull(alias);
        Checks.checkNotNull(record);
        // Overwrites an existing alias, which keeps its original position in a LinkedHashMap.
        entries.put(alias, record);
    }

    public void remove(String alias) {
        // Removing an absent alias changes nothing.
        entries.remove(alias);
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }


    // Object overrides
    @Override
    public String toString() {
        // Prints only the aliases between the messages[0] prefix and a closing brace.
        return messages[0] + ArrayUtils.toString(getAliases()) + '}';
    }


    // decodes the string table
    static {
        // Fills the messages table when the class initializes, using the same chunked XOR scheme
        // with this class's own key cycle.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunk = '\u0016';
        int offset = -1;
        while (length > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunk).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case (0):
                        key = 10;
                        break;
                    case (1):
                        key = 101;
                        break;
                    case (2):
                        key = 98;
                        break;
                    case (3):
                        key = 68;
                        break;
                    case (4):
                        key = 36;
                        break;
                    case (5):
                        key = 98;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (116 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunk) >= length)
                break;
            chunk = encoded.charAt(offset);
        }
        messages = decoded;
    }

    /**
     * Index 0 is the toString prefix and index 1 the message for a missing alias in get.
     */
    private static final String[] messages;

}
