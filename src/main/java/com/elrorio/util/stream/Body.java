/*
 * Input stream with no bytes: every single-byte read reports end of stream.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;

/** Empty input stream. */
public class Body extends InputStream {
    @Override
    public int read() throws IOException {
        return -1;
    }
}
