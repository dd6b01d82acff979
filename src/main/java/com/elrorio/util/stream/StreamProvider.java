package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the streams that objects are read from and written to.
 */
public interface StreamProvider {

    boolean writeAllowed();

    boolean readAllowed();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
