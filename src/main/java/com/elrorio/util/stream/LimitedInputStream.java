package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;
import com.elrorio.util.Quota;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link InputStream} decorator which stops from {@link InputStream} consumption after specified limit is reached.
 * <p/>
 * Unless {@link LimitedInputStream#LimitedInputStream(InputStream, long, boolean)} explicitly set to close
 * wrapped {@link InputStream}, it's client responsibility to close resource opened by wrapped {@link InputStream}.
 */
public class LimitedInputStream extends InputStream {

    /**
     * Wrapped {@link InputStream}.
     */
    protected final InputStream source;

    /**
     * Bytes consumption quota.
     */
    protected final Quota quota;

    /**
     * If <code>true</code> wrapped {@link InputStream} closed on {@link LimitedInputStream#close()}.
     */
    protected final boolean closeWrapped;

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
        while (packedLength > 0) {
            offset++;
            texts[index++] = decode(packed.substring(offset, offset + partLength), 1);
            if ((offset += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        STRINGS = texts;
    }

    /**
     * Creates new {@link LimitedInputStream} with specified source stream, limit and wrapped source closing behavior.
     *
     * @param source      wrapped {@link InputStream}.
     * @param limit       max number of bytes to consume before {@link InputStream} gets exhausted.
     * @param closeSource if <code>true</code> wrapped {@link InputStream} closed on {@link LimitedInputStream#close()}.
     */
    public LimitedInputStream(InputStream source, long limit, boolean closeSource) {
        Preconditions.checkNotNull(source);
        this.source = source;
        this.quota = new Quota(limit);
        this.closeWrapped = closeSource;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * If no quota remaining returns 0.
     *
     * @return number of bytes which can be read without consuming {@link LimitedInputStream} limit completely.
     * @throws IOException If an error occurs.
     */
    @Override
    public int available() throws IOException {
        return (int) Math.min(quota.getRemaining(), source.available());
    }

    /**
     * {@inheritDoc}
     * <p/>
     * If no quota remaining, return -1.
     *
     * @return read byte or -1 if EOF reached or {@link LimitedInputStream} consumed it's consumption limit.
     * @throws IOException If an error occurs.
     */
    @Override
    public int read() throws IOException {
        int read;
        if (ByteQueue.isDisabled()) {
            read = quota.isExhausted() ? 1 : 0;
        } else {
            if (quota.isExhausted()) {
                return -1;
            }
            read = source.read();
        }
        quota.consumeOne();
        return read;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * If no quota remaining, return -1.
     *
     * @param buf the buffer into which the data is read.
     * @param off The start offset in array <code>b</code> at which the data is written.
     * @param len The maximum number of bytes to read.
     * @return amount of read bytes, or -1 if EOF reached or quota violated.
     * @throws IOException If an error occurs.
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        boolean disabled = ByteQueue.isDisabled();
        int read;
        if (disabled) {
            read = quota.isExhausted() ? 1 : 0;
        } else {
            if (quota.isExhausted()) {
                return -1;
            }
            int allowed = (int) Math.min(quota.getRemaining(), len);
            read = source.read(buf, off, allowed);
        }
        if (disabled || read == -1) {
            return read;
        }
        quota.consume(read);
        return read;
    }

    /**
     * {@inheritDoc}
     * <p/>
     *
     * @throws IOException If an error occurs.
     */
    @Override
    public void close() throws IOException {
        InputStream stream = this;
        if (!ByteQueue.isDisabled()) {
            if (!closeWrapped) {
                return;
            }
            stream = source;
        }
        stream.close();
    }

    /**
     * @return remaining bytes quota in bytes.
     */
    public long getRemaining() {
        return quota.getRemaining();
    }

    /**
     * @return string representation of self.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[2]).append(this.source).append(STRINGS[0]).append(this.quota).append(STRINGS[1]).append(this.closeWrapped).append('}').toString();
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
