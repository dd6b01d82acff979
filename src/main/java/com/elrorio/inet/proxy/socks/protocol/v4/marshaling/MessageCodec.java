/*
 * Routes SOCKS4 messages to the codec for the current protocol step. Each entry is indexed twice:
 * by the class expected when reading and by every class it may write. read takes the expected
 * class from the caller instead of choosing a codec from the stream. write encodes into a
 * ByteQueue first and then sends the bytes in one write followed by a flush.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MessageCodec {
    /**
     * A later entry with the same reading class replaces the earlier one.
     */
    private final Map<Class, MessageCodec$Entry> entriesByReadingClass = new HashMap<Class, MessageCodec$Entry>();
    /**
     * Each writing class maps to the last entry registered for it.
     */
    private final Map<Class, MessageCodec$Entry> entriesByWritingClass = new HashMap<Class, MessageCodec$Entry>();
    /**
     * Both strings are used as String.format patterns, with the offending class as the only
     * argument: [0] on write and [1] on read.
     */
    private static final String[] errorMessages;

    static {
        // Decodes the string table.
        String[] strings = new String[2];
        // Filled by the same part-by-part XOR scheme, over two slots.
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0018';
        int offset = -1;
        parts:
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            int position = 0;
            while (true) {
                if (chars.length <= position) {
                    strings[count++] = new String(chars).intern();
                    if ((offset += partLength) < encodedLength) {
                        partLength = encoded.charAt(offset);
                        break;
                    }
                    break parts;
                }
                int key;
                switch (position % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 106;
                        break;
                    case 4:
                        key = 21;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 23;
                        break;
                }
                chars[position] = (char)(chars[position] ^ (126 ^ key));
                position++;
            }
        }
        errorMessages = strings;
    }

    public MessageCodec(MessageCodec$Entry... entries) {
        this.set(entries);
    }

    /**
     * set merges into the existing maps; for example, entries A (reads X, writes Y and Z) and B
     * (reads X, writes Z) leave X mapped to B, Y to A and Z to B.
     */
    public MessageCodec set(MessageCodec$Entry ... entries) {
        for (MessageCodec$Entry entry : entries) {
            this.entriesByReadingClass.put(entry.readingMessageClass, entry);
            Class[] writingClasses = entry.writingMessageClasses;
            int count = entry.writingMessageClasses.length;
            int index = 0;
            while (index < count) {
                Class writingMessageClass = writingClasses[index];
                this.entriesByWritingClass.put(writingMessageClass, entry);
                ++index;
            }
        }
        return this;
    }

    public Message read(Class readingClass, InputStream input) throws IOException {
        MessageCodec$Entry entry = this.findByReadingClass(readingClass);
        // The entry's codec consumes the whole message from input; for a CommandRequestCodec entry
        // that means the version byte, the command byte and the body.
        return entry.codec.read(input);
    }

    public void write(Message message, OutputStream output) throws IOException {
        MessageCodec$Entry entry = this.findByWritingClass(message);
        // Because of this buffer, a codec that throws partway through sends nothing to output; for
        // example, the version byte CommandRequestCodec writes before a failed lookup stays in the
        // discarded buffer.
        ByteQueue buffer = new ByteQueue();

        entry.codec.write(message, buffer);

        // Only the first size() bytes of the backing array are sent.
        output.write(buffer.getBuffer(), 0, buffer.size());
        // The flush pushes the complete message through any buffering in output.
        output.flush();
    }

    private MessageCodec$Entry findByReadingClass(Class readingClass) throws IOException {
        String[] labelTable = MessageCodec$Entry.getLabelTable();
        MessageCodec$Entry entry = this.entriesByReadingClass.get(readingClass);
        // An IOException is thrown only when the entry is missing and the shared table is null;
        // otherwise the map result is returned.
        if (labelTable != null || entry != null) {
            return entry;
        }
        throw new IOException(String.format(errorMessages[1], readingClass));
    }

    private MessageCodec$Entry findByWritingClass(Message message) {
        String[] labelTable = MessageCodec$Entry.getLabelTable();
        // The match uses the message's exact runtime class, and the exception follows the same
        // null-table condition as on the read side.
        MessageCodec$Entry entry = this.entriesByWritingClass.get(message.getClass());
        if (labelTable != null || entry != null) {
            return entry;
        }
        throw new IllegalArgumentException(String.format(errorMessages[0], message.getClass()));
    }
}
