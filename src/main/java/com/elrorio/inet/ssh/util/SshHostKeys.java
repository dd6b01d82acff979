package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class <code>SshHostKeys</code> exposes facilities for storing and
 * managing pairs of <code>Host, PublicKey</code>. Note that multiple keys
 * may be mapped to the same <code>InetAddress</code>.
 */
public class SshHostKeys implements Serializable {

    private static final String prefix;

    static {
        // decodes the toString prefix
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 42;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (43 ^ mask));
        }
        prefix = new String(chars).intern();
    }

    private Map<InetAddress, List<Entry>> entriesByHost;

    public SshHostKeys(Entry... entries) {
        this.entriesByHost = new ConcurrentHashMap<>();
        set(entries);
    }

    public SshHostKeys set(Entry... entries) {
        boolean inactive = Entry.isInactive();
        for (Entry entry : entries) {
            if (!inactive) {
                return this;
            }
            entriesByHost.computeIfAbsent(entry.host, SshHostKeys::createList).add(entry);
            if (!inactive) {
                break;
            }
        }
        return this;
    }

    /**
     * Adds entries mapping the given host to the given public key, one with
     * the key's default fingerprint and one with its SHA-256 fingerprint.
     *
     * @param host the remote host address
     * @param key  the host's public key
     */
    public SshHostKeys put(InetAddress host, PublicKey key) {
        set(Entry.entryFor(host, key), Entry.entrySha256For(host, key));
        return this;
    }

    /**
     * Adds the given public key fingerprint for the given host.
     *
     * @param host   the host's address
     * @param keyFingerprint public key fingerprint coded into a <code>String</code>
     * @see com.elrorio.inet.ssh.util.KeyFingerprintFormat
     */
    public SshHostKeys put(InetAddress host, String keyFingerprint) {
        Entry entry = new Entry(host, null, keyFingerprint);
        set(entry);
        return this;
    }

    /**
     * Adds the given public key fingerprint for the given host.
     *
     * @param host      the host's address
     * @param fingerprint public key fingerprint coded into a <code>String</code>
     * @see com.elrorio.inet.ssh.util.KeyFingerprintFormat
     */
    public SshHostKeys addKey(InetAddress host, String fingerprint) {
        return put(host, fingerprint);
    }

    /**
     * Removes the associations from the given host for the given public key.
     *
     * @param host address for which the association to be removed
     * @param key  public key to remove
     */
    public SshHostKeys remove(InetAddress host, PublicKey key) {
        boolean active = Entry.isActive();
        List<Entry> entries = entriesByHost.get(host);
        if (!active) {
            if (entries == null) {
                return this;
            }
        }
        for (Entry entry : new ArrayList<Entry>(entries)) {
            if (active) {
                return this;
            }
            if (entry.key != null && entry.key.equals(key)) {
                entries.remove(entry);
            }
        }
        if (!active && entries.isEmpty()) {
            entriesByHost.remove(host);
        }
        return this;
    }

    /**
     * Removes an association from the given host for the given key fingerprint.
     *
     * @param host address for which the association to be removed
     * @param key  key fingerprint to remove
     */
    public SshHostKeys remove(InetAddress host, String key) {
        boolean inactive = Entry.isInactive();
        List<Entry> entries = entriesByHost.get(host);
        if (inactive) {
            if (entries == null) {
                return this;
            }
        }
        for (Entry entry : entries) {
            boolean equal = entry.fingerprint.equals(key);
            if (!inactive) {
                if (equal) {
                    entriesByHost.remove(host);
                }
                return this;
            }
            if (equal) {
                entries.remove(entry);
                break;
            }
        }
        if (!inactive) {
            return this;
        }
        if (entries.isEmpty()) {
            entriesByHost.remove(host);
        }
        return this;
    }

    /**
     * Removes an association from the given host for the given key fingerprint.
     *
     * @param host the remote host address
     * @param key  key fingerprint to remove
     */
    public void removeKey(InetAddress host, String key) {
        remove(host, key);
    }

    /**
     * Removes all associations with all hosts.
     *
     * @see #getHosts()
     * @see #getKeys(InetAddress)
     */
    public void clear() {
        entriesByHost.clear();
    }

    public Collection<InetAddress> hosts() {
        return entriesByHost.keySet();
    }

    /**
     * Returns an iterator over all the hosts that this library knows about.
     *
     * @return an iterator over all the hosts that this library knows about.
     */
    public Iterator getHosts() {
        return hosts().iterator();
    }

    public Collection<Entry> entriesOf(InetAddress host) {
        boolean active = Entry.isActive();
        List<Entry> list = entriesByHost.get(host);
        if (active) {
            return list;
        }
        return list != null ? list : Collections.emptyList();
    }

    /**
     * Returns an iterator over all the key fingerprints associated with the specified host.
     *
     * @param host the host to check against
     * @return an iterator over all the key fingerprints associated with the specified host.
     *         If no information is available then the iterator is empty
     */
    public Iterator<String> getKeys(InetAddress host) {
        List<String> fingerprints = fingerprintsOf(host);
        return fingerprints.iterator();
    }

    public List<PublicKey> keysOf(InetAddress host) {
        List<PublicKey> keys = new ArrayList<>();
        boolean inactive = Entry.isInactive();
        for (Entry entry : entriesOf(host)) {
            if (entry.key != null) {
                keys.add(entry.key);
            }
            if (!inactive) {
                break;
            }
        }
        return keys;
    }

    public List<String> fingerprintsOf(InetAddress host) {
        List<String> fingerprints = new ArrayList<>();
        boolean active = Entry.isActive();
        for (Entry entry : entriesOf(host)) {
            if (active) {
                break;
            }
            fingerprints.add(entry.fingerprint);
            if (active) {
                break;
            }
        }
        return fingerprints;
    }

    /**
     * Look up the public key for a given host.
     *
     * @param host an <code>InetAddress</code> which keys will be compared with
     * @param key public key to test
     * @throws Exception        if an error occurs
     */
    public boolean contains(InetAddress host, PublicKey key) throws Exception {
        Fingerprint hostKey = new Fingerprint(key);
        boolean inactive = Entry.isInactive();
        for (Entry entry : entriesOf(host)) {
            boolean match = hostKey.sameAsIn(entry);
            if (!inactive) {
                return match;
            }
            if (match) {
                return true;
            }
            if (!inactive) {
                break;
            }
        }
        return false;
    }

    public String toString() {
        return new StringBuilder()
                .append(prefix)
                .append(entriesByHost)
                .append('}')
                .toString();
    }

    // Inner classes ===========================================================

    /**
     * An immutable <strong>structure</strong> representing a host, key and key fingerprint.
     */
    public static class Entry implements Serializable {
        public final InetAddress host;
        public final PublicKey key;
        public final String fingerprint;

        public static Entry entryFor(InetAddress host, PublicKey key) {
            return new Entry(host, key, KeyFingerprintFormat.format(key));
        }

        public static Entry entrySha256For(InetAddress host, PublicKey key) {
            return new Entry(host, key, KeyFingerprintFormat.formatSha256(key));
        }

        public Entry(InetAddress host, PublicKey key, String fingerprint) {
            Preconditions.checkNotNull(host);
            this.host = host;
            this.key = key;
            Preconditions.checkNotNull(fingerprint);
            this.fingerprint = fingerprint;
        }

        public String toString() {
            return new StringBuilder()
                    .append(labels[0])
                    .append(key)
                    .append(labels[1])
                    .append(fingerprint)
                    .append('\'')
                    .append('}')
                    .toString();
        }

        private static boolean active = false;

        public static void setActive(boolean active) { Entry.active = active; }
        public static boolean isActive() { return active; }
        public static boolean isInactive() { return !isActive(); }
        private static final String[] labels;
        static {
            // decodes the toString labels; each chunk's length follows the previous chunk
            String[] decoded = new String[2];
            Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int length = encoded.length();
            setActive(false);
            int chunkLength = 11;
            int offset = -1;
            while (length > 0) {
                offset++;
                char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 54;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 16;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (101 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((offset += chunkLength) < length) {
                    chunkLength = encoded.charAt(offset);
                    continue;
                }
                break;
            }
            labels = decoded;
        }
    }

    /**
     * Represents a public key fingerprint suitable for matching against another one.
     */
    public static class Fingerprint  {
        private final PublicKey publicKey;

        /**
         * @param publicKey the host's public key
         */
        public Fingerprint(PublicKey publicKey) {
            this.publicKey = publicKey;
        }

        public boolean sameAsIn(Entry entry) throws Exception {
            boolean active = Entry.isActive();
            boolean equal = publicKey.equals(entry.key);
            if (!active) {
                if (equal) {
                    return true;
                }
                equal = matchesFormatted(entry.fingerprint);
                if (active) {
                    return equal;
                }
                if (!equal) {
                    equal = matchesSha256(entry.fingerprint);
                    if (active) {
                        return equal;
                    }
                    if (!equal) {
                        return false;
                    }
                }
                return true;
            }
            return equal;
        }

        private boolean matchesFormatted(String fingerprint) throws Exception {
            boolean active = Entry.isActive();
            String formatted = fingerprint;
            if (!active) {
                if (fingerprint == null) {
                    return false;
                }
                try {
                    formatted = KeyFingerprintFormat.format(publicKey);
                } catch (Exception E) {
                    return false;
                }
            }
            try {
                return formatted.equals(fingerprint);
            } catch (Exception E) {
                return false;
            }
        }

        private boolean matchesSha256(String fingerprint) throws Exception {
            try {
                if (fingerprint == null) {
                    return false;
                }
            } catch (Exception E) {
                throw E;
            }
            try {
                return Arrays.equals(KeyFingerprintFormat.sha256HashOf(publicKey), KeyFingerprintFormat.parseSha256(fingerprint));
            } catch (Exception E) {
                return false;
            }
        }
    }

    private static List createList(InetAddress address) {
        return new LinkedList();
    }
}
