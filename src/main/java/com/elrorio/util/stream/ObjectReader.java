package com.elrorio.util.stream;

import java.io.IOException;

/**
 * A source of objects.
 */
public interface ObjectReader<T> {

    boolean readAllowed();

    T read() throws IOException;
}
