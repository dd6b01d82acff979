/*
 * Binds the codec for one protocol step to the message class read at that step and to the classes
 * written through it. MessageCodec indexes each entry once by its reading class and once per
 * writing class. The class also holds a static label table that can be set from outside, and the
 * lookup methods of the codec classes read that table.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

import java.util.Arrays;

public class MessageCodec$Entry {
    public final Class readingMessageClass;
    public final Codec<Message> codec;
    /**
     * Several classes can share one codec for writing; an empty array registers the entry for
     * reading only.
     */
    public final Class[] writingMessageClasses;
    /**
     * Static and shared by every entry, and read by the lookups in MessageCodec and
     * CommandRequestCodec.
     */
    private static String[] labelTable;
    private static final String[] labels;

    static {
        // Decodes the string table.
        String[] strings = new String[3];
        Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\b';
        // The shared table is reset to null while this class initializes.
        setLabelTable(null);
        int offset = -1;
        // Uses the same part-by-part XOR decoding as the other codecs, with this class's own keys
        // and constant.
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
                        key = 26;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 60;
                        break;
                    case 4:
                        key = 75;
                        break;
                    case 5:
                        key = 29;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[position] = (char)(chars[position] ^ (3 ^ key));
                position++;
            }
        }
        labels = strings;
    }

    /**
     * All three arguments pass through Checks.notNull, and the writing array is stored as given,
     * without a copy.
     */
    public MessageCodec$Entry(Class readingMessageClass, Codec<Message> codec, Class ... writingMessageClasses) {
        Checks.notNull(readingMessageClass);
        this.readingMessageClass = readingMessageClass;
        Checks.notNull(codec);
        this.codec = codec;
        Checks.notNull(writingMessageClasses);
        this.writingMessageClasses = writingMessageClasses;
    }

    @Override
    public String toString() {
        MessageCodec$Entry.getLabelTable();
        // The output is labels[1], the reading class, labels[0], the codec, labels[2] and the
        // writing classes in Arrays.toString form, followed by a brace.
        String result = new StringBuilder().append(labels[1]).append(this.readingMessageClass).append(labels[0]).append(this.codec).append(labels[2]).append(Arrays.toString(this.writingMessageClasses)).append('}').toString();
        if (com.elrorio.inet.ssh.protocol.messages.Message.getMarker() == null) {
            MessageCodec$Entry.setLabelTable(new String[4]);
        }
        return result;
    }

    /**
     * Replaces the shared table; passing null restores the state set at class initialization.
     */
    public static void setLabelTable(String[] table) {
        labelTable = table;
    }

    public static String[] getLabelTable() {
        return labelTable;
    }
}
