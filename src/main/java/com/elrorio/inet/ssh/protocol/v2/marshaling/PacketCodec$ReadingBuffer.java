/*
 * Holds one incoming packet in a growable byte array. fill appends exactly the requested number of
 * bytes read from a stream, and reset rewinds the fill position without clearing the array. The
 * remaining methods expose that same array. PacketCodec fills the first block, then the rest of
 * the packet plus its MAC.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketCodec$ReadingBuffer {
    private byte[] data;
    private int filled;

    private final ArrayInputStream inputView;
    private final ByteQueue outputView;

    public PacketCodec$ReadingBuffer(int size) {
        data = new byte[size];
        filled = 0;
        // The views are made once and rebound to the current array on every asInputStream or
        // asOutputStream call, so they still work after ensureCapacity swaps in a larger array.
        inputView = new ArrayInputStream(data);
        outputView = new ByteQueue(data);
    }

    public void reset() {
        filled = 0;
    }

    public void fill(InputStream stream, int length) throws IOException {
        ensureCapacity(length);
        StreamUtils.readFully(data, filled, length, stream);
        filled += length;
    }

    public byte[] buffer() {
        return data;
    }

    public int position() {
        return filled;
    }

    public int at(int position) {
        return data[position] & 0xFF;
    }

    public InputStream asInputStream(int offset, int length) {
        inputView.reset(data, offset, length);
        return inputView;
    }

    public OutputStream asOutputStream(int offset) {
        outputView.setBuffer(data, offset);
        return outputView;
    }

    private int remaining() {
        return data.length - filled;
    }

    private void ensureCapacity(int length) {
        int currentCapacity = remaining();
        int requiredCapacity = length;
        if (currentCapacity >= requiredCapacity) return;
        // The new size is the larger of double the current length and filled plus length. For
        // example, a 35000-byte array with 34990 filled and a 100-byte request becomes max(70000,
        // 35090) = 70000, and the filled prefix is kept.
        currentCapacity = data.length * 2;
        requiredCapacity = filled + length;

        int updatedCapacity = Math.max(currentCapacity, requiredCapacity);
        data = ArrayUtils.copy(data, 0, new byte[updatedCapacity], 0, filled);
    }

}
