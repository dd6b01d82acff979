/*
 * Holds one name-to-exchange pairing for ComponentClientKeyExchangeFactory, which keys its map by
 * the name. It also owns a static flag shared by all entries and factories: set consults it before
 * adding anything, and entryFor consults it when a lookup fails. A class-initialisation block
 * fills a two-string table that toString wraps around the name and the exchange.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.Preconditions;

public class ComponentClientKeyExchangeFactory$Entry {
    /**
     * Key under which the factory stores this entry. It is checked non-null in the constructor.
     */
    public final String name;
    public final ClientKeyExchange clientKeyExchange;
    /**
     * Static, so one value governs every factory at once. It is cleared during class
     * initialisation.
     */
    private static boolean flag;
    private static final String[] strings;

    // Decodes the packed, XOR-masked string table
    static {
        // The table is pre-filled so that any slot the loop does not reach is never null when
        // toString concatenates it.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setFlag(false);
        // This is the length of the first segment only. Each later length is read from the
        // character that follows the previous segment.
        int segmentLength = 13;
        int offset = -1;

        while(packedLength > 0) {
            ++offset;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();

            for(int index = 0; index < chars.length; ++index) {
                int mask;
                // The mask depends on the position within the segment modulo 7, so the same
                // character can decode differently at different positions.
                switch(index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 26;
                }

                chars[index] = (char)(chars[index] ^ (2 ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            // offset has moved past the segment just read; if characters remain, that next
            // character is the following segment's length, and the pre-increment at the loop's
            // start skips over it.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }

            break;
        }

        strings = decoded;
    }

    /**
     * Both arguments are checked before each is assigned, so a null name is rejected before any
     * field is written.
     */
    public ComponentClientKeyExchangeFactory$Entry(String name, ClientKeyExchange clientKeyExchange) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(clientKeyExchange);
        this.clientKeyExchange = clientKeyExchange;
    }

    @Override
    public String toString() {
        // Renders as the first table string, the name, a single quote, the second table string,
        // the exchange's own toString and a closing brace.
        return strings[0] + this.name + '\'' + strings[1] + this.clientKeyExchange + '}';
    }

    public static void setFlag(boolean flag) {
        ComponentClientKeyExchangeFactory$Entry.flag = flag;
    }

    public static boolean getFlag() {
        return flag;
    }

    /**
     * True while the shared flag is clear, which is the state that makes entryFor reject unknown
     * names.
     */
    public static boolean isUnset() {
        return !getFlag();
    }
}
