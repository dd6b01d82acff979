/*
 * Reads and writes an SSH public key by dispatching on its format identifier. The wire form is a
 * US-ASCII string naming the format, followed by whatever that format's codec writes. Entries are
 * kept in a HashMap keyed by identifier and are added at construction or later through set. read
 * takes the identifier from the stream and lets the matching entry's codec read the rest. write
 * derives the identifier from the key through PublicKeyAlgorithm, writes it, and then lets the
 * entry's codec write the key.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class PublicKeyCodec implements Codec<PublicKey>
{
    /**
     * Keyed by entry identifier. Registering a second entry with the same identifier replaces the
     * first.
     */
    private final Map<String, PublicKeyCodec$Entry> entries;

    /**
     * The map must exist before set runs. An empty argument list leaves it empty, so every later
     * lookup misses.
     */
    public PublicKeyCodec(PublicKeyCodec$Entry... entryArray) {
        entries = new HashMap<>();set(entryArray);
    }

    /**
     * Returns this so calls can be chained. A null element throws a NullPointerException at
     * entry.identifier, and entries before it stay registered.
     */
    public PublicKeyCodec set(PublicKeyCodec$Entry... entryArray) { int length = entryArray.length;
        int index = 0;
        for (; length > index; index++) {
            PublicKeyCodec$Entry entry = entryArray[index];
            entries.put(entry.identifier, entry);
        }
        return this;
    }

    @Override
    public PublicKey read(InputStream stream) throws IOException {
        // The identifier is consumed first, so the entry's codec sees the stream positioned at the
        // key-specific data.
        String identifier = StringCodec.readUsAsciiValue(stream);
        PublicKeyCodec$Entry entry = entryFor(identifier);
        return entry.codec.read(stream);
    }

    @Override
    public void write(PublicKey key, OutputStream stream) throws IOException {
        // The lookup happens before anything is written, so an unknown key type raises an
        // IOException without leaving a partial identifier in the stream.
        PublicKeyCodec$Entry entry = entryForKey(key);
        StringCodec.writeUsAsciiValue(entry.identifier, stream);
        entry.codec.write(key, stream);
    }

    @Override
    public String toString()
    {
        // messages[0] opens the text, followed by the map's own toString and a closing brace.
        return messages[0] + entries + '}';
    }

    private PublicKeyCodec$Entry entryFor(String identifier) throws IOException {
        // With a non-null shared array, a missing identifier raises an IOException whose message
        // is messages[1] formatted with that identifier. With a null array, the map result,
        // possibly null, is returned as is.
        String[] shared = PublicKeyCodec$Entry.getSharedStrings();
        PublicKeyCodec$Entry entry = entries.get(identifier);
        if (shared == null) {
            return entry;
        }
        if (entry != null) {
            return entry;
        }
        throw passThrough(new IOException(String.format(messages[1], new Object[] { identifier })));
    }

    private PublicKeyCodec$Entry entryForKey(PublicKey key) throws IOException
    {
        // The identifier from PublicKeyAlgorithm.formatIdentifierFor must exactly match one
        // registered through the constructor or set, because HashMap lookup is by string equality.
        return entryFor(PublicKeyAlgorithm.formatIdentifierFor(key));
    }

    /**
     * Returns its argument, so throw passThrough(e) throws e itself.
     */
    private static IOException passThrough(IOException e) { return e; }

    /**
     * Indexed by position: 0 is the toString prefix and 1 is the format pattern for the
     * unknown-identifier error.
     */
    private static final String[] messages;

    // decodes the obfuscated string constants
    static
    {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        String packed = "";
        int length = "".length();
        int count = 0;
        char segmentLength = '\u0018';
        int position = -1;
        int key = 25;
        while (length > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[index] = ((char) (chars[index] ^ (key ^ mask)));
            }

            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < length) {
                segmentLength = packed.charAt(position);
                continue;
            }
            break;
        }

        messages = decoded;
    }
}
