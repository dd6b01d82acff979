/*
 * Joins a reader and a writer built on one StreamProvider and Codec into a single ObjectChannel,
 * passing read and write straight through to them. Readiness comes from the reader and closed
 * state from the writer.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SerializerPair<T> implements ObjectChannel<T> {

    private final FallbackObjectReader<T> reader;
    private final SerializingWriter<T> writer;

    public static <T> SerializerPair<T> of(StreamProvider provider, Codec<T> serializer) {
        return new SerializerPair<T>(provider, serializer);
    }

    public SerializerPair(FallbackObjectReader<T> reader, SerializingWriter<T> writer) {
        Preconditions.checkNotNull(reader);
        this.reader = reader;
        Preconditions.checkNotNull(writer);
        this.writer = writer;
    }

    public SerializerPair(StreamProvider provider, Codec<T> codec) {
        this(new FallbackObjectReader<T>(provider, codec), new SerializingWriter<T>(provider, codec));
    }

    @Override
    public boolean isClosed() {
        // The channel counts as closed as soon as the writer stops allowing writes, whatever the
        // reader's state.
        return !writer.writeAllowed();
    }

    @Override
    public boolean isReady() {
        return reader.readAllowed();
    }

    @Override
    public void write(T o) throws IOException {
        writer.write(o);
    }

    @Override
    public T read() throws IOException {
        return reader.read();
    }
}
