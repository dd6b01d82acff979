/*
 * Writes one object per call by requesting an output stream from the provider, passing it to the
 * serializer and closing it afterwards.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;

public class SerializingWriter<T> implements ObjectWriter<T> {
    private final StreamProvider stream;
    private final ObjectSerializer<T> serializer;

    public SerializingWriter(StreamProvider stream, ObjectSerializer<T> serializer) {
        Preconditions.checkNotNull(stream);
        this.stream = stream;
        Preconditions.checkNotNull(serializer);
        this.serializer = serializer;
    }

    @Override
    public boolean writeAllowed() {
        return stream.writeAllowed();
    }

    @Override
    public void write(T object) throws IOException {
        // The stream is closed even if the serializer throws, so each write depends on the
        // provider supplying a usable stream again.
        try (OutputStream out = stream.getOutputStream()) {
            serializer.write(object, out);
        }
    }

}
