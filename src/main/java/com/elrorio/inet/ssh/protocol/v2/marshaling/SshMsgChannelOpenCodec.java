/*
 * Marshals channel-open messages by splitting each one into a common header and a type-specific
 * tail. The header holds the channel type, sender channel, initial window size and maximum packet
 * size, and this class handles it. The tail is delegated to the TypeCodec of the entry registered
 * for that channel type. Entries are kept in two maps: one keyed by channel-type string for
 * reading, and one keyed by message class for writing. When read cannot find or run a type codec,
 * it returns an SshMsgChannelOpenUnknown that keeps the remaining bytes raw.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshMsgChannelOpenCodec implements Codec<Message> {

    /**
     * Used by read. A later entry with the same channel type replaces the earlier one.
     */
    private final Map<String, SshMsgChannelOpenCodec$Entry> entriesByType = new HashMap<String, SshMsgChannelOpenCodec$Entry>();
    /**
     * Used by write. Keys are exact runtime classes, so a subclass of a registered class gets no
     * match.
     */
    private final Map<Class, SshMsgChannelOpenCodec$Entry> entriesByMessageClass = new HashMap<Class, SshMsgChannelOpenCodec$Entry>();
    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char segmentLength = '\'';
        int position = -1;
        int key = 25;
        boolean lastBlock = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            segmentLength = '\u001a';
            position = -1;
            key = 11;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Registers the entries through set. With no arguments, the codec starts empty, and every read
     * that gets past the header falls back to the unknown message.
     */
    public SshMsgChannelOpenCodec(SshMsgChannelOpenCodec$Entry... entries) {
        set(entries);
    }

    /**
     * Adds entries to both maps and returns this for chaining. Existing mappings are never
     * cleared, so repeated calls merge. Example: set(A), where A lists classes X and Y, maps A's
     * channel type to A and maps both X and Y to A.
     */
    public SshMsgChannelOpenCodec set(SshMsgChannelOpenCodec$Entry... entries) {

        for (SshMsgChannelOpenCodec$Entry entry : entries) {
            entriesByType.put(entry.channelType, entry);
            for (Class messageClass : entry.messageClasses) {
                entriesByMessageClass.put(messageClass, entry);
            }
        }
        return this;
    }

    @Override
    public Message read(InputStream input) throws IOException {
        // The header is read before the lookup so that the known path and the unknown path both
        // receive the same parsed values.
        String channelType = StringCodec.readUsAsciiValue(input);
        int senderChannel = Uint32Codec.readValue(input);
        long initialWindowSize = Uint32Codec.readLongValue(input);
        int maxPacketSize = Uint32Codec.readValue(input);

        // An unregistered channel type ends in one of two ways. It raises the
        // IllegalArgumentException from findEntryByType, or, when that method returns null, a
        // NullPointerException on entry.codec. The catch below handles both.
        try {
            SshMsgChannelOpenCodec$Entry entry = findEntryByType(channelType);
            return entry.codec.read(input, senderChannel, initialWindowSize, maxPacketSize);
        } catch (Exception ignore) {
            byte[] data = StreamUtils.readToByteArray(input);
            return new SshMsgChannelOpenUnknown(channelType, senderChannel, initialWindowSize, maxPacketSize, data);
        }
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        SshMsgChannelOpen msg = (SshMsgChannelOpen) message;
        // The lookup uses the message's exact runtime class. The channel type that gets written
        // comes from the entry, not from the message.
        SshMsgChannelOpenCodec$Entry entry = findEntryByMessage(msg);

        StringCodec.writeUsAsciiValue(entry.channelType, output);

        Uint32Codec.writeValue(msg.senderChannel, output);
        // The order must match read: sender channel, window size, then packet size, followed by
        // the tail that the entry's codec writes.
        Uint32Codec.writeValue(msg.initialWindowSize, output);
        Uint32Codec.writeValue(msg.maxPacketSize, output);

        entry.codec.write(msg, output);
    }

    @Override
    public String toString() {
        // Debug text that shows both maps, wrapped in the stored fragments.
        return strings[0] + entriesByType + strings[1] + entriesByMessageClass + '}';
    }

    /**
     * Returns the mapped entry when one exists. With no mapping, it throws
     * IllegalArgumentException naming the channel type if MessageCodec.isFlagClear() is true, and
     * otherwise returns null.
     */
    private SshMsgChannelOpenCodec$Entry findEntryByType(String channelType) {
        SshMsgChannelOpenCodec$Entry entry = entriesByType.get(channelType);
        if (!MessageCodec.isFlagClear() || entry != null)
            return entry;

        throw new IllegalArgumentException(strings[2] + channelType);
    }

    /**
     * Uses the same pattern keyed by runtime class. A missing mapping throws
     * IllegalArgumentException naming the class, unless MessageCodec.isFlagSet() is true, in which
     * case it returns null.
     */
    private SshMsgChannelOpenCodec$Entry findEntryByMessage(SshMsgChannelOpen message) {
        SshMsgChannelOpenCodec$Entry entry = entriesByMessageClass.get(message.getClass());
        if (MessageCodec.isFlagSet() || entry != null)
            return entry;

        throw new IllegalArgumentException(strings[3] + message.getClass());
    }
}
