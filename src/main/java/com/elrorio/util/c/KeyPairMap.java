package com.elrorio.util.c;

import com.elrorio.util.yb;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A key pair store.
 * <p>
 * Mapping of the alias to <code>KeyPairRecord</code> containing
 * the corresponding key pair/certificates.
 *
 */
@yb
public class KeyPairMap {

    /**
     * The map of the key pairs, alias => record containing 
     * a key pair/certificates.
     */
    private Map<String,KeyPairRecord> entries;

    /**
     * Constructor setting the key pairs by a map of named
     * key pairs.
     * @param entries map of key pairs; alias => KeyPairRecord.
     */
    public KeyPairMap(Map<String,KeyPairRecord> entries) {
        com.elrorio.util.j.a(entries);
        this.entries = entries;
    }

    /**
     * Constructor setting the key pairs by a copy of the entries
     * of the other <code>KeyPairMap</code> object.
     * @param other a map to make a copy of.
     */
    public KeyPairMap(KeyPairMap other) {
        this(new LinkedHashMap<String,KeyPairRecord>(other.entries));
    }

    /**
     * Empty constructor creating an empty keys map.
     */
    public KeyPairMap() {
        this(new LinkedHashMap<String,KeyPairRecord>());
    }

    /**
     * Returns the map of the key pairs.
     *
     * @return the map of the key pairs.
     */
    public Map getEntries() {
        return entries;
    }

    /**
     * Sets the map of the key pairs.
     *
     * @param entries the map of the key pairs.
     */
    public void setEntries(Map<String,KeyPairRecord> entries) {
        com.elrorio.util.j.a(entries);
        this.entries = entries;
    }

    /**
     * Returns the key pair aliases; empty array if none.
     * @return the key pair aliases; empty array if none.
     */
    public String[] getAliases() {
        Collection aliases = entries.keySet();
        return (String[])aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Returns the aliases of the key pairs of the specified key algorithm.
     *
     * @param algorithm the key algorithm.
     * @return the aliases of the key pairs of the specified key algorithm.
     */
    public String[] getAliases(String algorithm) {
        List result = com.elrorio.util.t.b();
        for (Map.Entry<String,KeyPairRecord> entry : entries.entrySet())
            if (entry.getValue().getPrivate().getAlgorithm().equalsIgnoreCase(algorithm))
                result.add(entry.getKey());
        return (String[])result.toArray(new String[result.size()]);
    }
    /**
     * Verifies existence of the key pair with the specified alias.
     * @param name the alias to check for.
     * @return if key pair with the specified alias exists.
     */
    public boolean contains(String name) {
        return entries.containsKey(name);
    }

    /**
     * Returns the key pair with the specified alias.
     * @param name the alias to return the key pair for.
     * @return the corresponding key pair record.
     */
    public KeyPairRecord get(String name) {
        com.elrorio.util.j.a(contains(name), strings[1]);
        return entries.get(name);
    }

    /**
     * Adds a key pair to the map, replacing a key pair by the same alias.
     * @param name the alias of the new key pair.
     * @param record the key pair record to add.
     */
    public void set(String name, KeyPairRecord record) {
        com.elrorio.util.j.a((Object) name);
        com.elrorio.util.j.a(record);
        entries.put(name, record);
    }

    /**
     * Removes a key pair with the specified alias.
     * @param name the alias to remove the key pair for.
     */
    public void remove(String name) {
        entries.remove(name);
    }

    /**
     * Removes all key pairs.
     */
    public void clear() {
        entries.clear();
    }

    /**
     * Returns the number of key pairs in this map.
     * @return the number of key pairs in this map.
     */
    public int size() {
        return entries.size();
    }
    
	
	/**
	 * Returns a String that represents the value of this object. 
	 * @return a String that represents the value of this object. 
	 */
	@Override
	public String toString() {
		return strings[0] + 
				com.elrorio.util.i.a(getAliases()) + '}';
	}

	   
    private static final String[] strings;
    static {
        int key[] = { 66, 71, 80, 12, 30 };
        String strs[] = new String[2];
        char chars0[] = "".toCharArray();
        for (int i = 0, n = chars0.length; i < n; i++)
            chars0[i] = (char) (chars0[i] ^ key[i % 5]);

        strs[0] = new String(chars0).intern();
        char chars1[] = "".toCharArray();
        for (int i = 0, n = chars1.length; i < n; i++)
            chars1[i] = (char) (chars1[i] ^ key[i % 5]);

        strs[1] = new String(chars1).intern();
        strings = strs;
    }

}
