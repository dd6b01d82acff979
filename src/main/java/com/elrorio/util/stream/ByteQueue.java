package com.elrorio.util.stream;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * {@link OutputStream} buffering data written to it.
 */
public class ByteQueue extends OutputStream {
    private static boolean enabled = true;

    private static final String[] STRINGS;

    static {
        // Bootstrapping ByteQueue in a known state
        setEnabled(true);

        // Decodes the encrypted string constants, packed in two parts with different keys.
        String[] texts = new String[4];
        java.util.Arrays.fill(texts, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\r';
        int key = 119;
        boolean secondPart = false;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            texts[index++] = decode(packed.substring(offset, offset + partLength), key);
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = ""
                    .length();
            partLength = '\u000b';
            key = 47;
            offset = -1;
        }
        STRINGS = texts;
    }

    /** Current default buffer capacity. */
    public static final int DEFAULT_CAPACITY = 32 * 4;

    private byte[] buffer;

    private int count;

    /**
     * Creates new {@link ByteQueue} with specified buffer and buffer content size.
     *
     * @param buffer underlying buffer.
     * @param size   buffered data size.
     */
    public ByteQueue(byte[] buffer, int size) {
        Preconditions.checkNotNull(buffer);
        this.buffer = buffer;
        Preconditions.checkRange(size, 0L, buffer.length, STRINGS[3]);
        this.count = size;
    }

    /**
     * Creates new {@link ByteQueue} with specified buffer.
     *
     * @param buffer underlying buffer.
     */
    public ByteQueue(byte[] buffer) {
        this(buffer, 0);
    }

    /**
     * Creates new {@link ByteQueue} with allocated buffer of specified capacity.
     *
     * @param capacity buffer capacity in bytes.
     */
    public ByteQueue(int capacity) {
        this(new byte[capacity]);
    }

    /**
     * Creates new {@link ByteQueue} with default buffer capacity of {@link ByteQueue#DEFAULT_CAPACITY}.
     */
    public ByteQueue() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Replaces internal buffer with specified one setting new buffer content size.
     *
     * @param buffer new buffer.
     * @param size   new buffer content size.
     * @return reference to self.
     */
    public ByteQueue setBuffer(byte[] buffer, int size) {
        this.buffer = buffer;
        this.count = size;
        return this;
    }

    /**
     * Writes the specified byte to this {@link ByteQueue}.
     *
     * @param b byte to be written.
     */
    @Override
    public void write(int b) {
        int newCount = count + 1;
        ensureCapacity(newCount);
        buffer[count] = (byte) b;
        count = newCount;
    }

    /**
     * Writes <code>len</code> bytes from the specified buffer starting at index <code>off</code> to this
     * {@link ByteQueue}.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     */
    @Override
    public void write(byte[] b, int off, int len) {
        int newCount = count + len;
        ensureCapacity(newCount);
        System.arraycopy(b, off, buffer, count, len);
        count = newCount;
    }

    /**
     * Closes {@link ByteQueue}.<br/>
     * <p/>
     * Does nothing.
     */
    @Override
    public void close() {
        // NOP
    }

    /**
     * @return current buffer.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * @return buffered data size.
     */
    public int size() {
        return count;
    }

    /**
     * Sets logical buffer size.
     * <p/>
     * May increase underlying buffer if new size exceeds buffer capacity.
     *
     * @param size new size.
     * @return reference to self.
     */
    public ByteQueue setSize(int size) {
        Preconditions.checkAtLeast(size, 0L, STRINGS[0]);
        ensureCapacity(size);
        this.count = size;
        return this;
    }

    /**
     * Discards first n buffered bytes.
     *
     * @param count bytes to discard.
     * @return reference to self.
     */
    public ByteQueue discard(int count) {
        int newCount = count;
        if (!ByteQueue.isDisabled()) {
            if (count == 0) {
                return this;
            }
            newCount = this.count - count;
        }
        if (!ByteQueue.isDisabled()) {
            if (newCount == 0) {
                return reset();
            }
            ArrayUtils.copy(buffer, count, buffer, 0, newCount);
        }
        this.count = newCount;
        return this;
    }

    /**
     * Resets internal buffer, however does not deallocate it.
     *
     * @return reference to self.
     */
    public ByteQueue reset() {
        this.count = 0;
        return this;
    }

    /**
     * Writes buffered data to specified {@link OutputStream}.
     * <p/>
     * Doesn't close specified {@link OutputStream} or flushes it.
     *
     * @param out destination {@link OutputStream}.
     * @throws IOException          if I/O error occurs.
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write(buffer, 0, count);
    }

    /**
     * @return newly allocated byte array with buffered content.
     * <p/>
     * Exactly <code>size()</code> bytes returned.
     */
    public byte[] toByteArray() {
        return ArrayUtils.copyOfRange(buffer, 0, count);
    }

    /**
     * @return <code>true</code> if no bytes are buffered in this {@link ByteQueue}.
     */
    public boolean isEmpty() {
        int value = count;
        if (ByteQueue.isEnabled()) {
            value = value == 0 ? 1 : 0;
        }
        return (value & 1) != 0;
    }

    public String decode(Charset charset) throws UnsupportedEncodingException {
        return new String(buffer, 0, count, charset);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[1]).append(this.buffer.length).append(STRINGS[2]).append(this.count).append('}').toString();
    }

    private void ensureCapacity(int capacity) {
        int newCapacity = capacity;
        int minimum = buffer.length;
        if (!ByteQueue.isDisabled()) {
            if (!(capacity > buffer.length)) {
                return;
            }
            newCapacity = buffer.length * 2;
            minimum = capacity;
        }
        newCapacity = Math.max(newCapacity, minimum);
        this.buffer = ArrayUtils.copy(buffer, 0, new byte[newCapacity], 0, count);
    }

    public static void setEnabled(boolean enabled) {
        ByteQueue.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
