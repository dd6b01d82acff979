/*
 * Implements Codec by delegating writes to an ObjectSerializer and reads to an ObjectDeserializer,
 * either of which may be null. A null side makes the matching call throw an IOException, so
 * passing null for the unused direction gives a one-way codec. toString lists both delegates
 * between stored text pieces.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamSerializer<T> implements Codec<T> {

    private final ObjectDeserializer<T> reader;
    private final ObjectSerializer<T> writer;

    /**
     * Unlike SerializerPair, the constructor makes no null checks; a missing delegate is caught
     * only when its method is called.
     */
    public StreamSerializer(ObjectDeserializer<T> reader, ObjectSerializer<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void write(T object, OutputStream out) throws IOException {
        boolean nonNull = writer != null;
        if (!nonNull) throw new IOException(messages[0]);
        writer.write(object, out);
    }

    @Override
    public T read(InputStream in) throws IOException {
        boolean nonNull = reader != null;
        if (!nonNull) throw new IOException(messages[3]);
        return reader.read(in);
    }

    @Override
    public String toString() {
        // Wraps the two delegates in the texts at messages indices 2 and 1 and closes with a
        // brace.
        return new StringBuilder()
                .append(messages[2])
                .append(reader)
                .append(messages[1])
                .append(writer)
                .append('}')
                .toString();
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String[] messages;

    // decodes the message strings from two blocks; each further segment is prefixed by its length
    static {
        // Every slot is pre-filled so none stays null; indices 0 and 3 serve the write and read
        // errors, and 1 and 2 serve toString.
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        String key = "";
        int off = 0;
        int len = 22;
        int seed = 49;
        boolean lastBlock = false;
        int on = -1;

        // Runs over two key blocks in turn; lastBlock marks the second so the loop ends after it.
        while (!key.isEmpty()) {
            ++on;
            char[] ckey = key.substring(on, on + len).toCharArray();

            for (int j = 0; j < ckey.length; j++) {
                int i;
                switch (j % 7) {
                    case 0:
                        i = 126;
                        break;

                    case 1:
                        i = 70;
                        break;

                    case 2:
                        i = 48;
                        break;

                    case 3:
                        i = 9;
                        break;

                    case 4:
                        i = 44;
                        break;

                    case 5:
                        i = 123;
                        break;

                    default:
                        i = 35;
                        break;
                }
                ckey[j] ^= seed ^ i;
            }

            strings[off++] = new String(ckey).intern();
            on += len;

            // While the current block has text left, the character after a segment gives the next
            // segment's length.
            if (on < key.length()) {
                len = key.charAt(on);
                continue;
            }

            if (lastBlock) break;

            // the second block uses another seed
            lastBlock = true;
            key = "";
            len = 23;
            seed = 27;
            on = -1;
        }

        messages = strings;
    }
}
