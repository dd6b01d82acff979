package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one object from a stream.
 */
public interface ObjectDeserializer<T> {

    T read(InputStream in) throws IOException;
}
