/*
 * Decompresses each given buffer through one zlib inflate stream (JZlib), which lives as long as
 * the object, and writes the output to the caller's stream. The inflate state carries over between
 * calls, so buffers must be given in the order they were compressed. apply loads the input through
 * setInput and then calls inflateChunk until inflate returns -5. Each pass refills the shared
 * 36864-byte output buffer and records how much was produced. Only passes that return 0 are
 * written out and counted.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.jcraft.jzlib.ZStream;

import java.io.OutputStream;

public class ZlibDecompressor implements Compression {
    private static final int bufferSize = 0x9000;

    private final ZStream stream = new ZStream();
    private final byte[] outputBuffer;

    private int outputLength;
    private boolean finished;

    public ZlibDecompressor() {
        stream.inflateInit();
        outputBuffer = new byte[bufferSize];
    }

    @Override
    public int apply(byte[] buffer, int offset, int length, OutputStream out) throws Compression$OperationException {
        try {
            setInput(buffer, offset, length);
            int count = 0;
            do {
                inflateChunk();
                // The final pass, the one returning -5, adds nothing to out or to the count.
                if (!finished) {
                    out.write(outputBuffer, 0, outputLength);
                    count += outputLength;
                }
            } while (!finished);
            return count;
        } catch (Exception ex) {
            throw new Compression$OperationException(ex);
        }
    }

    private void setInput(byte[] buffer, int offset, int length) {
        stream.next_in = buffer;
        stream.next_in_index = offset;
        stream.avail_in = length;
        finished = false;
    }

    private void inflateChunk() throws Exception {
        stream.next_out = outputBuffer;
        stream.next_out_index = 0;
        stream.avail_out = outputBuffer.length;
        // 1 = partial flush
        int status = stream.inflate(1);
        // 0 = OK, -5 = buffer error (no further progress possible)
        if (status != 0 && status != -5)
            throw new Exception(errorPrefix + status);
        // For example, if 30000 bytes of output space remain, 6864 bytes were inflated.
        outputLength = outputBuffer.length - stream.avail_out;
        // A status of 0 always triggers another pass, even when the buffer was only partly filled,
        // so the loop stops only when inflate reports it can make no further progress.
        finished = (status == -5);
    }

    private final static String errorPrefix;

    static {
        // errorPrefix is built by XORing each char with 46 ^ a mask picked by the char's position
        // modulo 7.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 13;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 13;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (46 ^ mask));
        }
        errorPrefix = new String(chars).intern();
    }
}
