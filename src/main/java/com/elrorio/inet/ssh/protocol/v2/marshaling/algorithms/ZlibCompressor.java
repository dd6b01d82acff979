/*
 * Compresses each given buffer with one zlib deflate stream (JZlib) at level 6, which lives as
 * long as the object. Each call ends with a partial flush, so its output can be decoded at once
 * without closing the stream. apply loads the input through setInput and then calls deflateChunk
 * repeatedly. Each pass refills the 36864-byte (0x9000) output buffer and copies what was produced
 * to out. The deflate state carries over between calls, so buffers must be compressed in the order
 * they are sent.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.jcraft.jzlib.ZStream;

import java.io.OutputStream;

public class ZlibCompressor implements Compression {
    private static final int compressionLevel = 6;
    private static final int bufferSize = 0x9000;

    private final ZStream stream = new ZStream();
    private final byte[] outputBuffer;

    private int outputLength;
    private boolean finished;

    public ZlibCompressor() {
        stream.deflateInit(compressionLevel);
        outputBuffer = new byte[bufferSize];
    }

    @Override
    public int apply(byte[] buffer, int offset, int length, OutputStream out)
            throws Compression$OperationException {
        try {
            setInput(buffer, offset, length);
            int bytesCount = 0;
            do {
                // Output larger than one buffer takes several passes, and every pass is written
                // out before the buffer is reused.
                deflateChunk();
                out.write(outputBuffer, 0, outputLength);
                bytesCount += outputLength;
            } while (!finished);
            return bytesCount;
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

    private void deflateChunk() throws Exception {
        stream.next_out = outputBuffer;
        stream.next_out_index = 0;
        stream.avail_out = outputBuffer.length;
        // 1 = partial flush
        int status = stream.deflate(1);
        // 0 = OK
        if (status != 0)
            throw new Exception(errorPrefix + status);

        // For example, if 36000 bytes of output space remain, 864 compressed bytes were produced.
        outputLength = outputBuffer.length - stream.avail_out;
        // A completely full buffer means more output may be pending, so the loop runs once more;
        // any space left over means the flush is complete.
        finished = stream.avail_out != 0;
    }

    private final static String errorPrefix;

    static {
        // errorPrefix is built by XORing each char with 13 ^ a mask picked by the char's position
        // modulo 7.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (13 ^ mask));
        }
        errorPrefix = new String(chars).intern();
    }
}
