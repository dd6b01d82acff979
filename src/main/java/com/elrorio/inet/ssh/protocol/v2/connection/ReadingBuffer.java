/*
 * Buffers incoming bytes as a queue of arrays and lets a reader drain them piece by piece. put
 * appends a chunk and raises pending, and read copies from the head chunk and lowers it. The
 * offset field tracks the read position inside the head chunk. close only sets a flag, and read
 * uses it to tell "no data yet" (0) from "no data and closed" (-1).
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.ArrayUtils;

import java.util.LinkedList;
import java.util.List;

public class ReadingBuffer {

    /**
     * Chunks are stored as passed to put, never empty, oldest first; the head chunk is the one
     * being read.
     */
    private final List<byte[]> chunks = new LinkedList<>();

    /**
     * Read position inside the head chunk; reset to 0 whenever that chunk is dropped.
     */
    private int offset;
    /**
     * Total unread bytes across all chunks, which equals the sum of chunk lengths minus offset.
     */
    private volatile int pending;
    private volatile boolean closed;

    private static final String[] STRINGS;

    // Decodes the string table used by toString()
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0012';
        int index = -1;
        while (dataLength > 0) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (23 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    public int available() {
        return pending;
    }

    public boolean empty() {
        return pending == 0;
    }

    /**
     * Empty arrays are ignored, so no zero-length chunk can sit in the queue and stall
     * currentChunk.
     */
    public void put(byte[] bytes) {
        if (bytes.length == 0) {
            return;
        }
        chunks.add(bytes);
        pending += bytes.length;
    }

    /**
     * Copies at most one chunk's remainder per call. For example, after put of 4 bytes and then 3
     * bytes, read(dst, 0, 10) returns 4, and the next call returns 3. A length of 0 returns 0 even
     * when data is pending.
     */
    public int read(byte[] dst, int offset, int length) {
        if (empty()) {
            return closed ? -1 : 0;
        }
        byte[] bytes = currentChunk();
        int readable = bytes.length - this.offset;
        int read = Math.min(readable, length);
        ArrayUtils.copy(bytes, this.offset, dst, offset, read);
        this.offset += read;
        this.pending -= read;
        return read;
    }

    /**
     * Called only while pending is above 0. If the head chunk is used up, it is removed; because
     * pending is positive and no chunk is empty, a next chunk exists.
     */
    private byte[] currentChunk() {
        byte[] current = chunks.get(0);
        if (offset < current.length) {
            return current;
        }
        chunks.remove(0);
        offset = 0;
        return chunks.get(0);
    }

    /**
     * Data already buffered stays readable; -1 is reported only after it has all been read.
     */
    public void close() {
        closed = true;
    }

    public boolean closed() {
        return closed;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[2]).append(chunks)
                .append(STRINGS[0]).append(offset)
                .append(STRINGS[1]).append(pending)
                .append('}').toString();
    }
    
}
