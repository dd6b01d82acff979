/*
 * Hands byte chunks from a writing thread to a reading thread through a bounded blocking queue.
 * write wraps the given range in a Chunk and retries a timed offer until the chunk is queued or
 * the buffer is closed. read serves bytes from the current chunk and polls the queue for the next
 * one when it is used up. Both sides wait in 50 ms steps so they notice close, and interrupts are
 * swallowed rather than ending the wait.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Time;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PipeBuffer {

    private static final Time TIMEOUT = Time.millis(50);

    private final BlockingQueue<Chunk> queue;
    /**
     * Volatile so that a close from one thread is seen by the loops in write, awaitData and
     * waitUntilDrained running on others.
     */
    private volatile boolean closed;
    /**
     * Chunk being read until empty; awaitData replaces it with the next queued one.
     */
    private Chunk current;

    public PipeBuffer(int limit) {
        // The limit counts chunks, one per write call, not bytes.
        queue = new LinkedBlockingQueue<Chunk>(limit);
    }

    public PipeBuffer() {
        this(Integer.MAX_VALUE);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Returns -1 only when no chunk holds data and the buffer is closed.
        if (!isCurrentAvailable() && !awaitData()) return -1;
        return current.read(b, off, len);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        boolean added = false;
        // If the buffer closes while the queue is full, the loop ends and the chunk is dropped
        // with an IOException.
        while (!closed && !added) {
            try {
                Chunk chunk = newChunk(b, off, len);
                added = queue.offer(chunk, TIMEOUT.value, TIMEOUT.unit);
            } catch (InterruptedException e) {
                //do nothing
            }
        }
        if (closed && !added) throw new IOException(message);
    }

    public void close() {
        closed = true;
    }

    private boolean awaitData() {
        // Closed with an empty queue ends reading at once, while chunks queued before close can
        // still be read.
        if (closed && queue.isEmpty()) return false;
        while (true) {
            try {
                current = queue.poll(TIMEOUT.value, TIMEOUT.unit);
            } catch (InterruptedException e) {
                //do nothing
            }
            // After close, a poll that times out returns false, ending the stream.
            if (isCurrentAvailable() || closed) {
                return isCurrentAvailable();
            }
        }
    }

    private Chunk newChunk(byte[] b, int off, int len) {
        return new Chunk(b, off, len);
    }

    private boolean isCurrentAvailable() {
        return current != null && !current.isEmpty();
    }

    private boolean isCurrentConsumed() {
        return current == null || current.isEmpty();
    }

    private void waitUntilDrained() {
        // Used by drain to let a writer wait until the reader has taken every queued chunk, or
        // until close.
        while (!closed && !queue.isEmpty()) {
            TIMEOUT.sleepSafe();
        }
    }

    static void drain(PipeBuffer buffer) {
        buffer.waitUntilDrained();
    }

    private static final String message;

    // decodes the message string
    static {
        String s = "";
        char[] cs = s.toCharArray();
        for (int i = 0, j = cs.length; j > 0; ) {
            cs[i] ^= 92;
            switch (i % 7) {
                case 0:
                    cs[i] ^= 106;
                    break;

                case 1:
                    cs[i] ^= 20;
                    break;

                case 2:
                    cs[i] ^= 59;
                    break;

                case 3:
                    cs[i] ^= 58;
                    break;

                case 4:
                    cs[i] ^= 102;
                    break;

                case 5:
                    cs[i] ^= 23;
                    break;

                case 6:
                    cs[i] ^= 121;
                    break;
            }
            i++;
            j--;
        }
        message = new String(cs).intern();
    }
}
