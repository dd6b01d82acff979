/*
 * Adapts a RandomAccessFile to the InputStream API, reading from the current file pointer onward.
 * The open helpers open the file, seek to a start position and wrap it. If the seek or the
 * wrapping fails, they close the file quietly and rethrow the error as an IOException. The Path
 * and String versions convert their argument and delegate to the File version.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Exceptions;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RandomAccessFileInputStream extends InputStream {

    public static RandomAccessFileInputStream open(File file, long position) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "");
        try {
            raf.seek(position);
            return new RandomAccessFileInputStream(raf);
        } catch (Exception e) {
            StreamUtils.closeQuietly(raf);
            throw Exceptions.toIOException(e);
        }
    }

    public static RandomAccessFileInputStream open(Path file, long position) throws IOException {
        return open(file.toFile(), position);
    }

    public static RandomAccessFileInputStream open(String file, long position) throws IOException {
        return open(Paths.get(file), position);
    }

    private final RandomAccessFile file;

    public RandomAccessFileInputStream(RandomAccessFile file) {
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    @Override
    public int available() throws IOException {
        // Bytes left between the pointer and the file length, clamped to Integer.MAX_VALUE so a
        // file with more than 2 GiB remaining does not overflow the int.
        return (int) Math.min(Integer.MAX_VALUE, file.length() - file.getFilePointer());
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        // Negative n is treated as 0, and a skip never goes past the end. With length 100, pointer
        // 90 and n 50, this skips 10 and leaves the pointer at 100.
        long skip = Math.min(Math.max(0L, n), file.length() - file.getFilePointer());
        file.seek(file.getFilePointer() + skip);
        return skip;
    }

    @Override
    public void close() {
        // The close is quiet, so closing this stream never throws.
        StreamUtils.closeQuietly(file);
    }







}
