/*
 * Implements Signer by handing each call to one registered entry per key algorithm, so a single
 * instance can sign and verify for several key types. Entries are stored under their uppercased
 * algorithm name, either at construction or through later set calls. sign and assertSignatureValid
 * both choose the entry from the key's own getAlgorithm value, not from the signature algorithm
 * argument. The chosen entry's signer receives the original arguments unchanged.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ComponentSigner implements Signer {

    /**
     * Every call uses this one map; set can add or replace entries after construction, and later
     * lookups see the change.
     */
    private final Map<String, ComponentSigner$Entry> entries = new HashMap<String, ComponentSigner$Entry>();

    public ComponentSigner(ComponentSigner$Entry... entries) {
        set(entries);
    }

    public ComponentSigner set(ComponentSigner$Entry... entries) {
        for (ComponentSigner$Entry entry : entries) {
            // Uppercasing with Locale.ENGLISH makes lookup ignore case without depending on the
            // default locale. Two entries whose names differ only in case share one key, and the
            // later one in the array wins.
            this.entries.put(entry.algorithm.toUpperCase(Locale.ENGLISH), entry);
        }

        // Returning this lets registrations be chained, e.g. new ComponentSigner().set(a).set(b).
        return this;
    }

    @Override
    public Signature sign(byte[] data, String algorithm, PrivateKey key) throws Exception {
        // An RSA key, for example, reports "RSA" from getAlgorithm and reaches the entry
        // registered as "rsa" or "RSA". The algorithm argument matters only to the delegate.
        return findEntry(key.getAlgorithm().toUpperCase(Locale.ENGLISH)).signer.sign(data, algorithm, key);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        findEntry(key.getAlgorithm().toUpperCase(Locale.ENGLISH)).signer.assertSignatureValid(data, key, signature);
    }

    @Override
    public String toString() {
        // The map's own toString lists each key together with its entry's toString.
        return texts[1] + entries + '}';
    }

    private ComponentSigner$Entry findEntry(String algorithm) {
        String[] sharedStrings = PublicKeyCodec$Entry.getSharedStrings();
        ComponentSigner$Entry entry = entries.get(algorithm.toUpperCase(Locale.ENGLISH));
        if (entry != null) return entry;

        if (sharedStrings == null) return null;
        else throw new IllegalArgumentException(texts[0] + algorithm);
    }

    private static final String[] texts;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0017';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int seed = 80;
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    texts = decoded;
                    break outer;
                }
                int key;
                switch (index % 7) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 93;
                        break;
                    case 5:
                        key = 55;
                        break;
                    default:
                        key = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
        }
    }

}
