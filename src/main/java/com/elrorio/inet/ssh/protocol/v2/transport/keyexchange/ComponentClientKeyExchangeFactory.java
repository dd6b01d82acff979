/*
 * Client key-exchange factory that maps exchange names to exchanges, listing names in the order
 * they were first added. Entries arrive through the constructor or set, keyed by their name.
 * keyExchanges reports the names and keyExchangeFor returns the exchange for one of them. Both set
 * and lookups read the static flag held by ComponentClientKeyExchangeFactory$Entry: entries are
 * added only while it is clear, and unknown names raise IllegalArgumentException only while it is
 * clear.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentClientKeyExchangeFactory implements ClientKeyExchangeFactory {
    /**
     * LinkedHashMap preserves first insertion order, so re-putting an existing name replaces its
     * exchange without moving it in the keyExchanges list.
     */
    private final Map<String, ComponentClientKeyExchangeFactory$Entry> entries = new LinkedHashMap();
    private static final String[] strings;

    // Decodes the packed, XOR-masked string table
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first segment has a fixed length; later lengths come from the packed string
        // itself.
        int segmentLength = 34;
        int offset = -1;

        while(packedLength > 0) {
            ++offset;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();

            for(int index = 0; index < chars.length; ++index) {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 59;
                }

                // Each character is XORed with a per-position mask combined with a constant, which
                // reverses the same XOR applied when the table was packed.
                chars[index] = (char)(chars[index] ^ (79 ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            // Stops once offset reaches the end, so the table gets at most one string per segment
            // and the count must not exceed its two slots.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }

            break;
        }

        strings = decoded;
    }

    /**
     * Delegates to set, so the flag rule and the rule that a later duplicate name wins both apply
     * to constructor arguments too.
     */
    public ComponentClientKeyExchangeFactory(ComponentClientKeyExchangeFactory$Entry... entries) {
        this.set(entries);
    }

    public ComponentClientKeyExchangeFactory set(ComponentClientKeyExchangeFactory$Entry... entries) {
        // The flag is read once, before the loop, so either every given entry is added or, when it
        // is set, none is.
        boolean flag = ComponentClientKeyExchangeFactory$Entry.getFlag();
        int length = entries.length;

        for(int index = 0; index < length; ++index) {
            ComponentClientKeyExchangeFactory$Entry exchange = entries[index];
            if (flag) {
                break;
            }

            // A duplicate name in the same call leaves the last entry for that name, in the
            // position where the name first appeared.
            this.entries.put(exchange.name, exchange);
        }

        return this;
    }

    @Override
    public List<String> keyExchanges() {
        // Returns a new list, so a caller that modifies it does not change the factory's map.
        return new ArrayList(this.entries.keySet());
    }

    @Override
    public ClientKeyExchange keyExchangeFor(String exchange) {
        // Lookup and validation are done by entryFor; this only unwraps the exchange from the
        // entry it returns.
        return this.entryFor(exchange).clientKeyExchange;
    }

    @Override
    public String toString() {
        // Shows the map's own rendering between the first table string and a closing brace, and
        // each entry appears via its own toString.
        return strings[0] + this.entries + '}';
    }

    private ComponentClientKeyExchangeFactory$Entry entryFor(String exchange) {
        boolean unset = ComponentClientKeyExchangeFactory$Entry.isUnset();
        ComponentClientKeyExchangeFactory$Entry entry = this.entries.get(exchange);
        // An unknown name, for example one never passed to set, throws only while the flag is
        // clear; the exception message is the second table string followed by the requested name.
        if (unset && entry == null) {
            throw new IllegalArgumentException(strings[1] + exchange);
        } else {
            return entry;
        }
    }
}
