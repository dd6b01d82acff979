package com.elrorio.util.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Convenience object for including java.io.File as java.io.InputStream/java.io.OutputStream source.
 *
 */
@com.elrorio.util.yb
public class FileSource implements jb {

    /**
     * The file.
     */
    protected final File file;
    
    /**
     * Constructor.
     *
     * @param file the file object.
     */
    public FileSource(File file) {
        com.elrorio.util.j.a(file);
        this.file = file;
    }

    /**
     * Constructor.
     *
     * @param filePath the file path (may not be <code>null</code>).
     */
    public FileSource(String filePath) {
        this(new File(filePath));
    }

    /**
     * Returns if writing is allowed on the file.
     *
     * @return if writing is allowed on the file.
     */
    public boolean writeAllowed() {
        return file.canWrite();
    }

    /**
     * Returns if reading is allowed on the file.
     *
     * @return if reading is allowed on the file.
     */
    public boolean readAllowed() {
        return file.canRead();
    }

    /**
     * Returns an input stream for reading from the resource.
     *
     * @return the input stream.
     * @exception IOException if any I/O failure occurs.
     */
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * Returns an output stream for writing to the resource.
     *
     * @return the output stream.
     * @exception IOException if any I/O failure occurs.
     */
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    /**
     * Returns the file object.
     *
     * @return the file object.
     */
    public File getFile() {
        return file;
    }

    
    
    
    /**
     * Returns a string representation.
     *
     * @return string representation.
     */
    @Override
    public String toString() {
        return prefix + file + "" ;
    }
    private static final String prefix;
    static {
        int key[] = { 29, 107, 24, 101, 2 };
        char chars[] = "".toCharArray();
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);

        prefix = new String(chars).intern();
    }

}
