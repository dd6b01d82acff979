/*
 * Exception for compression failures, with constructors for wrapping another exception, for a
 * message, or for neither, all handed to TransportException.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.inet.ssh.transport.TransportException;

public class CompressionException extends TransportException {

    public CompressionException(Exception src) {
        super(src);
    }

    public CompressionException(String message) {
        super(message);
    }

    public CompressionException() {
    }
}
