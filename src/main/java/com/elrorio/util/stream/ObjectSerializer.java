package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one object to a stream.
 */
public interface ObjectSerializer<T> {

    void write(T object, OutputStream out) throws IOException;
}
