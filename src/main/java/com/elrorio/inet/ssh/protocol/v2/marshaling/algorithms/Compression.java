/*
 * Transforms length bytes of data starting at offset and writes the result to out, returning an
 * int count. NULL copies the bytes unchanged, returns length, and wraps any IOException from the
 * stream in Compression$OperationException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.IOException;
import java.io.OutputStream;

public interface Compression {

    Compression NULL = new Compression() {
        @Override
        public int apply(byte[] data, int offset, int length, OutputStream out) throws Compression$OperationException {
            try {
                out.write(data, offset, length);
                return length;
            } catch (IOException e) {
                throw new Compression$OperationException(e);
            }
        }
    };

    int apply(byte[] data, int offset, int length, OutputStream out) throws Compression$OperationException;
}
