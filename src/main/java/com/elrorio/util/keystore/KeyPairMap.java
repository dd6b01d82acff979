/*
 * Keeps a mutable mapping from alias strings to KeyPairRecord entries. The map is either supplied
 * by the caller or is a LinkedHashMap, which keeps aliases in insertion order. get rejects unknown
 * aliases through an argument check, set rejects null aliases or records, and remove ignores
 * absent ones. getAliases copies the keys into a fresh array, and both toString and
 * KeyPairMapSerializer.write use it; the filtered overload selects entries by private-key
 * algorithm. A static block fills the messages table used by get and toString when the class
 * initializes.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Checks;
import com.elrorio.util.Tagged;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Tagged
public class KeyPairMap {

    ////////////////
    // Properties //
    ////////////////

    private Map<String, KeyPairRecord> entries;


    //////////////////
    // Constructors //
    //////////////////

    public KeyPairMap(Map<String, KeyPairRecord> entries) {
        // The given map is stored by reference, not copied, so changes made through this object or
        // through the caller's reference are seen by both.
        Checks.checkNotNull(entries);
        this.entries = entries;
    }

    public KeyPairMap(KeyPairMap map) {
        // Copies the other map's entries, in its iteration order, into a new LinkedHashMap, so
        // puts and removes on the copy leave the source alone; the KeyPairRecord objects
        // themselves are shared.
        this(new LinkedHashMap<String, KeyPairRecord>(map.entries));
    }

    /**
     * The raw LinkedHashMap causes the unchecked warning. Its insertion order fixes the alias
     * order that getAliases returns and the serializer writes.
     */
    @SuppressWarnings("unchecked")
    public KeyPairMap() {
        this(new LinkedHashMap());
    }


    /////////////////////////
    // Property Accessors //
    /////////////////////////

    public Map<String, KeyPairRecord> getEntries() {
        // Returns the live backing map, so edits made through it skip the null checks in set.
        return entries;
    }

    public void setEntries(Map<String, KeyPairRecord> entries) {
        // Replaces the whole backing map; entries of the previous map are no longer reachable
        // through this object.
        Checks.checkNotNull(entries);
        this.entries = entries;
    }


    /////////////
    // Methods //
    /////////////

    public String[] getAliases() {
        Collection<String> aliases = entries.keySet();
        // The array is a snapshot that later map changes do not alter; an empty map yields a
        // zero-length array.
        return aliases.toArray(new String[aliases.size()]);
    }

    public String[] getAliases(String algorithm) {
        List<String> aliases = new LinkedList<String>();
        final String[] strings;
        Iterator<Map.Entry<String, KeyPairRecord>> itr;
        Map.Entry<String, KeyPairRecord> entry;
        // Each record's private-key algorithm name is compared to the argument ignoring case, so
        // "rsa" and "RSA" select the same entries, in map iteration order. A null argument matches
        // nothing, and every record must hold a key pair for the call to get through all entries.
        for (itr = entries.entrySet().iterator(), strings = KeyPairRecord.getStrings(); itr.hasNext(); ) {
            entry = itr.next();
            if (strings != null & entry.getValue().getPrivate().getAlgorithm().equalsIgnoreCase(algorithm))
                aliases.add(entry.getKey());
            if (strings == null)
                break;
        }
        return aliases.toArray(new String[aliases.size()]);
    }

    public boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public KeyPairRecord get(String alias) {
        // An absent alias is rejected here instead of returning null, so callers that may miss
        // should test contains first.
        Checks.checkArgument(contains(alias), messages[1]);
        return entries.get(alias);
    }

    public void set(String alias, KeyPairRecord record) {
        Checks.checkNotNull(alias);
        Checks.checkNotNull(record);
        // An existing alias is overwritten in place and, in a LinkedHashMap, keeps its original
        // position in iteration order.
        entries.put(alias, record);
    }

    public void remove(String alias) {
        // Removing an alias that is not present changes nothing.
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
        // Only the aliases are printed, between the messages[0] prefix and a closing brace; record
        // contents are left out.
        return messages[0] + ArrayUtils.toString(getAliases()) + '}';
    }


    // decodes the string table
    static {
        // Builds the messages table when the class initializes. Each chunk of the encoded text has
        // its chars XORed with a key chosen by position modulo 7. The length of each later chunk
        // is read from the char that follows the previous chunk. The fill leaves every slot
        // non-null even when the loop writes fewer entries.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunk = '\u0014';
        int offset = -1;
        while (length > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunk).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case (0):
                        key = 127;
                        break;
                    case (1):
                        key = 50;
                        break;
                    case (2):
                        key = 43;
                        break;
                    case (3):
                        key = 100;
                        break;
                    case (4):
                        key = 49;
                        break;
                    case (5):
                        key = 73;
                        break;
                    default:
                        key = 59;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (12 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // Stops once the offset reaches the encoded length; otherwise the char at the offset
            // sizes the next chunk, and the offset++ at the top of the loop steps past it.
            if ((offset += chunk) >= length)
                break;
            chunk = encoded.charAt(offset);
        }
        messages = decoded;
    }

    /**
     * Assigned once by the static block; index 0 is the toString prefix and index 1 the message
     * for a missing alias in get.
     */
    private static final String[] messages;


}
