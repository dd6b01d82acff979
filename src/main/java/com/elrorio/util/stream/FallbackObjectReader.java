/*
 * Reads one object from a stream provider by trying a list of deserializers in order until one
 * succeeds. For each attempt read calls readFrom, which asks the provider for a stream and closes
 * it when the attempt ends, whether it returned or threw. A failure from one deserializer is
 * caught and the next is tried; only when the list is exhausted is the last failure turned into an
 * IOException.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Exceptions;
import com.elrorio.util.Preconditions;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FallbackObjectReader<T> implements ObjectReader<T> {
    private final StreamProvider source;
    private final List<ObjectDeserializer<T>> deserializers;

    /**
     * Both arguments must be non-null; the list is stored as given, so later changes to it by the
     * caller change what read tries.
     */
    public FallbackObjectReader(StreamProvider source, List<ObjectDeserializer<T>> deserializers) {
        Preconditions.checkNotNull(source);
        this.source = source;
        Preconditions.checkNotNull(deserializers);
        this.deserializers = deserializers;
    }

    @SafeVarargs
    public FallbackObjectReader(StreamProvider source, ObjectDeserializer<T>... deserializers) {
        // Arrays.asList wraps the varargs array directly, giving a fixed-size list in argument
        // order.
        this(source, Arrays.asList(deserializers));
    }

    @Override
    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Tries each deserializer in turn and returns the first successful result;
     * if all of them fail, the last failure is rethrown.
     */
    @Override
    public T read() throws IOException {
        // Holds only the most recent failure; earlier ones are overwritten and lost.
        Exception ex = null;
        for (ObjectDeserializer<T> deserializer : deserializers) {
            try {
                // Catching Exception rather than IOException lets unchecked failures also fall
                // through to the next deserializer.
                return readFrom(deserializer);
            } catch (Exception ee) {
                ex = ee;
            }
        }

        // With an empty list the loop is skipped and ex is still null when passed to
        // Exceptions.toIOException.
        throw Exceptions.toIOException(ex);
    }

    private T readFrom(ObjectDeserializer<T> deserializer) throws IOException {
        // The stream is closed after every attempt, so the next deserializer reads whatever stream
        // the provider returns on its next call.
        try (InputStream in = source.getInputStream()) {
            return deserializer.read(in);
        }
    }

    @Override
    public String toString() {
        // Shows the provider and the deserializer list between table entries, closed by a brace.
        return new StringBuilder()
            .append(strings[0]).append(source)
            .append(strings[1]).append(deserializers)
            .append('}')
            .toString();
    }

    private static final String strings[];

    // Decodes the obfuscated string table.
    static {
        String decoded[] = new String[2];
        Arrays.fill(decoded, "");
        int index = 0;
        String raw = "";
        int rawLength = raw.length();
        char scale = 30;
        int start = -1;
        for (; rawLength > 0;) {
            char data[] = raw.substring(++start, start + scale).toCharArray();
            for (int i = 0; i < data.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 102;
                        break;
                    case 4:
                        key = 42;
                        break;
                    case 5:
                        key = 91;
                        break;
                    default:
                        key = 126;
                        break;
                }
                data[i] = (char) (data[i] ^ (74 ^ key));
            }
            decoded[index++] = new String(data).intern();
            start += scale;
            // Ends once the position passes the data; otherwise the character there gives the next
            // chunk's length.
            if (start >= rawLength)
                break;
            scale = raw.charAt(start);
        }
        strings = decoded;
    }
}
