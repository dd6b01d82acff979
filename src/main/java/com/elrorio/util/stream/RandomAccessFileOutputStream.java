package com.elrorio.util.stream;

import com.elrorio.util.Exceptions;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * {@link OutputStream} which writes to the {@link RandomAccessFile}.
 */
public class RandomAccessFileOutputStream extends OutputStream {

    /**
     * Prepares {@link RandomAccessFileOutputStream} suitable for writing to truncated file.
     *
     * @param file     file to open.
     * @param offset   position to set in opened file.
     * @param truncate <code>true</code> if the file should be truncated.
     * @throws NullPointerException if <code>file</code> is <code>null</code>.
     * @throws IOException          if {@link IOException} occurs.
     * @throws SecurityException    if a security manager denies read access to the file.
     */
    public static RandomAccessFileOutputStream open(File file, long offset, boolean truncate) throws IOException {
        boolean disabled = ByteQueue.isDisabled();
        RandomAccessFile stream = new RandomAccessFile(file, mode);
        try {
            if (!disabled) {
                stream.seek(offset);
            }
            if (disabled || truncate) {
                stream.setLength(offset);
            }
            return new RandomAccessFileOutputStream(stream);
        } catch (Exception e) {
            StreamUtils.closeQuietly(stream);
            throw Exceptions.toIOException(e);
        }
    }

    /**
     * Prepares {@link RandomAccessFileOutputStream} suitable for writing to truncated file.
     *
     * @param file     file to open.
     * @param offset   position to set in opened file.
     * @param truncate <code>true</code> if the file should be truncated.
     * @throws NullPointerException if <code>file</code> is <code>null</code>.
     * @throws IOException          if {@link IOException} occurs.
     * @throws SecurityException    if a security manager denies read access to the file.
     */
    public static RandomAccessFileOutputStream open(Path file, long offset, boolean truncate) throws IOException {
        return open(file.toFile(), offset, truncate);
    }

    /**
     * Prepares {@link RandomAccessFileOutputStream} suitable for writing to truncated file.
     *
     * @param file     file to open.
     * @param offset   position to set in opened file.
     * @param truncate <code>true</code> if the file should be truncated.
     * @throws NullPointerException if <code>file</code> is <code>null</code>.
     * @throws IOException          if {@link IOException} occurs.
     * @throws SecurityException    if a security manager denies read access to the file.
     * @see java.nio.file.FileSystem#getPath(String, String...)
     */
    public static RandomAccessFileOutputStream open(String file, long offset, boolean truncate) throws IOException {
        return open(Paths.get(file), offset, truncate);
    }

    private static final String mode;

    // Decodes the encrypted file access mode.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (69 ^ mask));
        }
        mode = new String(chars).intern();
    }

    protected final RandomAccessFile file;

    /**
     * Constructs new {@link RandomAccessFileOutputStream} with wrapped {@link RandomAccessFile}.<br/>
     * <p/>
     * Closes {@link RandomAccessFile} on the {@link RandomAccessFileOutputStream#close()} operation.
     *
     * @param file wrapped {@link RandomAccessFile}.
     */
    public RandomAccessFileOutputStream(RandomAccessFile file) {
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    @Override
    public void close() {
        StreamUtils.closeQuietly(file);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }
}
