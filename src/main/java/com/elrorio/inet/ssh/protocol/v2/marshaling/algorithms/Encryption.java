/*
 * Defines a stream cipher step over byte ranges that reports its block length. NULL copies data
 * unchanged and reports a block length of 8.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.IOException;

public interface Encryption {

    Encryption NULL = new Encryption() {
        @Override
        public int blockLength() {
            return 8;
        }

        @Override
        public void apply(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
            // System.arraycopy gives the right result even when input and output are the same,
            // overlapping array.
            System.arraycopy(input, inputOffset, output, outputOffset, length);
        }
    };

    int blockLength();

    void apply(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws IOException;
}
