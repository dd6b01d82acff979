package com.elrorio.util.stream;

import com.elrorio.util.Exceptions;

import java.io.IOException;

/**
 * Reads or writes an object through the first of several codecs that succeeds.
 */
public final class Codecs {

    private Codecs() {
    }

    @SafeVarargs
    public static <T> T read(StreamProvider source, ObjectDeserializer<T>... deserializers) throws IOException {
        return new FallbackObjectReader<T>(source, deserializers).read();
    }

    /**
     * Tries each serializer in turn until one writes the object; if all of them fail, the last
     * failure is rethrown.
     */
    @SafeVarargs
    public static <T> void write(T object, StreamProvider destination, ObjectSerializer<T>... serializers) throws IOException {
        Exception ex = null;
        for (ObjectSerializer<T> serializer : serializers) {
            try {
                new SerializingWriter<T>(destination, serializer).write(object);
                return;
            } catch (Exception e) {
                ex = e;
            }
        }
        throw Exceptions.toIOException(ex);
    }
}
