package com.elrorio.util.stream;

import java.io.IOException;

/**
 * A sink of objects.
 */
public interface ObjectWriter<T> {

    boolean writeAllowed();

    void write(T object) throws IOException;
}
