package com.elrorio.util.stream;

/**
 * A copy of bytes written to a {@link PipeBuffer}, read out in order.
 */
class Chunk {

    private final byte[] data;
    private int position;

    Chunk(byte[] b, int off, int len) {
        data = new byte[len];
        System.arraycopy(b, off, data, 0, len);
    }

    int read(byte[] b, int off, int len) {
        int count = Math.min(len, data.length - position);
        System.arraycopy(data, position, b, off, count);
        position += count;
        return count;
    }

    boolean isEmpty() {
        return position >= data.length;
    }
}
