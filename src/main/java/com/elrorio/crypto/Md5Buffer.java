package com.elrorio.crypto;

import com.elrorio.util.LittleEndian;

/**
 * Collects the input of an {@link Md5Core} into 64-byte blocks, hands each full block to the core
 * and pads the last one as RFC 1321 describes.
 */
class Md5Buffer {

    private final Md5Core core;
    private final byte[] block = new byte[Md5Core.BLOCK_LENGTH];
    private final int[] words = new int[Md5Core.BLOCK_LENGTH / 4];
    private int count;
    private long total;

    Md5Buffer(Md5Core core) {
        this.core = core;
    }

    void reset() {
        count = 0;
        total = 0;
    }

    void update(byte value) {
        block[count++] = value;
        total++;
        if (count == block.length) {
            processBlock();
        }
    }

    void update(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            update(data[offset + i]);
        }
    }

    /**
     * Appends the padding and the message length in bits, so that the core holds the final state.
     */
    void finish() {
        long bits = total * 8;
        update((byte) 0x80);
        while (count != block.length - Md5Core.LENGTH_FIELD_SIZE) {
            update((byte) 0);
        }
        LittleEndian.INSTANCE.writeLong(bits, block, count);
        count = block.length;
        processBlock();
    }

    private void processBlock() {
        for (int i = 0; i < words.length; i++) {
            words[i] = LittleEndian.INSTANCE.readInt(block, i * 4);
        }
        core.processBlock(words);
        count = 0;
    }
}
