/*
 * Implements CompressionFactory over an insertion-ordered map from algorithm name to
 * ComponentCompressionFactory$Entry. Entries arrive through the constructor or set; compressions
 * reports the names in first-insertion order, and the two direction methods look up the entry by
 * name and ask it for a Compression in the given mode. Labels for the lookup error and toString
 * come from a table filled once at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentCompressionFactory implements CompressionFactory {

    private static final String[] STRINGS;

    static {
        // Packed table of length-prefixed segments, XOR-decoded
        String[] strings = new String[2];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int length = ""
                .length();
        // Length of the first segment; each later length is the character that follows the
        // previous segment.
        int segmentLength = '%';
        int position = -1;

        while (length > 0) {
            position++;
            char[] segment = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < segment.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 26;
                }

                // Key 102 is combined with a mask that cycles every 7 characters.
                segment[index] = (char) (segment[index] ^ (102 ^ mask));
            }

            strings[count++] = (new String(segment)).intern();

            if ((position += segmentLength) < length) {
                segmentLength = packed.charAt(position);
                continue;
            }

            break;
        }

        STRINGS = strings;
    }

    /**
     * LinkedHashMap keeps first-insertion order; putting an existing name replaces its entry
     * without moving it, so the later entry wins but keeps the original place in compressions().
     */
    private final Map<String, ComponentCompressionFactory$Entry> entries = new LinkedHashMap();

    public ComponentCompressionFactory(ComponentCompressionFactory$Entry... entries) {
        this.set(entries);
    }

    /**
     * While Mac$OperationException.getEnabled() is false, every given entry is put in array order
     * and the factory itself is returned for chaining; set adds to the current entries rather than
     * replacing them.
     */
    public ComponentCompressionFactory set(ComponentCompressionFactory$Entry... entries) {
        ComponentCompressionFactory$Entry[] entryArray = entries;
        int count = entries.length;
        boolean enabled = Mac$OperationException.getEnabled();
        int index = 0;
        boolean stop = enabled;

        ComponentCompressionFactory result;
        while (true) {
            if (index < count) {
                ComponentCompressionFactory$Entry entry = entryArray[index];
                result = this;
                if (stop) {
                    break;
                }

                this.entries.put(entry.name, entry);
                ++index;
                if (!enabled) {
                    continue;
                }
            }

            result = this;
            break;
        }

        return result;
    }

    /**
     * Returns a fresh list, so callers can change it without touching the map.
     */
    public List<String> compressions() {
        return new ArrayList(this.entries.keySet());
    }

    public Compression clientToServerCompressionFor(String name, CompressionFactory$Mode mode) throws CompressionFactory$OperationException {
        return this.entryFor(name).clientToServerCompressionFor(mode);
    }

    public Compression serverToClientCompressionFor(String name, CompressionFactory$Mode mode) throws CompressionFactory$OperationException {
        return this.entryFor(name).serverToClientCompressionFor(mode);
    }

    /**
     * With the flag false, an unknown name throws IllegalArgumentException naming it, not a
     * CompressionFactory$OperationException.
     */
    private ComponentCompressionFactory$Entry entryFor(String name) {
        boolean enabled = Mac$OperationException.getEnabled();
        ComponentCompressionFactory$Entry entry = this.entries.get(name);

        if (!enabled && entry == null) {
            throw new IllegalArgumentException(STRINGS[1] + name);
        }

        return entry;
    }

    @Override
    public String toString() {
        return STRINGS[0] + this.entries + '}';
    }
}
