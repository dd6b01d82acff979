/*
 * Tracks a flow-control window as a byte count that starts at the initial size. increase grows it
 * and decrease shrinks it without going below zero. Both updates are synchronized, while size and
 * space read the volatile field without locking. space reports how far the current size has fallen
 * below the initial size.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.Preconditions;

public class Window {

    private final long initialSize;
    /**
     * Volatile so lock-free readers in size and space see the latest synchronized update.
     */
    private volatile long currentSize;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[3];
        java.util.Arrays.fill(strings, "");
        unpack("", 7, 68, strings, 0);
        STRINGS = strings;
    }

    // Unpacks length-prefixed, XOR-masked entries into out, returning the next free index.
    private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int position = 0;
        while (!packed.isEmpty()) {
            out[index++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            chunkLength = packed.charAt(position);
            position++;
        }
        return index;
    }

    /**
     * The mask is picked by position modulo 7 and combined with the key; e.g. at i=0 with key 68
     * the char is XORed with 68^4=64.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * The size is checked against 0 before it becomes both the fixed initial size and the starting
     * current size.
     */
    public Window(long initialSize) {
        Preconditions.checkLongArgument(initialSize, 0L, STRINGS[2]);

        this.initialSize = initialSize;
        this.currentSize = initialSize;
    }

    /**
     * No upper bound is applied, so the current size can rise past the initial size.
     */
    public synchronized void increase(long bytes) {
        currentSize += bytes;
    }

    public synchronized void decrease(int bytes) {
        // Math.min caps the reduction at what remains: current 100 and bytes 150 subtracts 100 and
        // leaves 0.
        currentSize -= Math.min(currentSize, bytes);
    }

    public long size() {
        return currentSize;
    }

    public long space() {
        // With initial 1000 and current 600 this gives 400; with current 1200 it gives 0 rather
        // than -200.
        return Math.max(initialSize - currentSize, 0L);
    }

    @Override
    public String toString() {
        // STRINGS[1] and STRINGS[0] serve as the labels before the two sizes.
        return new StringBuilder()
            .append(STRINGS[1]).append(initialSize)
            .append(STRINGS[0]).append(currentSize)
            .append('}')
            .toString();
    }
}
