/*
 * Accepts and discards every byte written; both write overloads ignore their arguments.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) throws IOException {
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
    }
}
