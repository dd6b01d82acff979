/*
 * Wraps an output stream, passes every write to it, and keeps a running total of bytes that the
 * target accepted. After each write it reports the total to a listener, and it reports the final
 * total again when closed. The listener defaults to StreamListener.DEFAULT, and the target is
 * closed on close unless the caller opts out.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private final OutputStream target;
    private final boolean closeWrapped;
    private final StreamListener listener;

    /**
     * Cumulative byte total; a long, so it keeps counting past the int range.
     */
    private long count;

    /**
     * Three text pieces, filled by the static block and joined by toString.
     */
    private static final String[] STRINGS;

    // Decodes the encrypted string constants used by toString().
    static {
        String[] texts = new String[3];
        java.util.Arrays.fill(texts, "");
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\b';
        int offset = -1;
        // Each part after the first is preceded by one char holding its length; offset starts at
        // -1 so that the first increment lands on index 0.
        while (packedLength > 0) {
            offset++;
            texts[index++] = decode(packed.substring(offset, offset + partLength), 56);
            if ((offset += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        STRINGS = texts;
    }

    /**
     * Both target and listener are rejected if null.
     */
    public CountingOutputStream(OutputStream target, boolean closeWrapped, StreamListener listener) {
        Preconditions.checkNotNull(target);
        this.target = target;
        this.closeWrapped = closeWrapped;
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.count = 0;
    }

    public CountingOutputStream(OutputStream target, boolean closeWrapped) {
        this(target, closeWrapped, StreamListener.DEFAULT);
    }

    public CountingOutputStream(OutputStream target) {
        this(target, true);
    }

    @Override
    public void write(int b) throws IOException {
        // The target is written first, so if it throws, the count and the listener stay untouched.
        target.write(b);
        count += 1;
        listener.onBytesWritten(this, count);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        target.write(buffer, offset, length);
        count += length;
        // The listener gets the running total, not the chunk size: writes of 3 and then 5 bytes
        // report 3 and then 8.
        listener.onBytesWritten(this, count);
    }

    @Override
    public void flush() throws IOException {
        // Flushing passes through without a listener callback.
        target.flush();
    }

    @Override
    public void close() throws IOException {
        // The target is closed only when the static ByteQueue switch is enabled and closeWrapped
        // is set; onClosed is called either way.
        if (ByteQueue.isEnabled() && closeWrapped) {
            target.close();
        }
        listener.onClosed(this, count);
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[2]).append(target).append(STRINGS[0]).append(closeWrapped).append(STRINGS[1]).append(count).append('}').toString();
    }

    /**
     * XORs each char with the key combined with a mask chosen by position modulo 7, then interns
     * the result.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
