package com.elrorio.util.stream;

import java.io.IOException;

/**
 * Reads and writes objects of one type.
 */
public interface ObjectChannel<T> {

    boolean isClosed();

    boolean isReady();

    void write(T object) throws IOException;

    T read() throws IOException;
}
