/*
 * IOException for wrapping other throwables; it takes the cause's message, or the cause's toString
 * when that message is null.
 */
package com.elrorio.util.i.connection;

import java.io.IOException;

public class WrappedIOException extends IOException {

    /**
     * With no sentinel set, an existing WrappedIOException is returned unchanged and any other
     * throwable is wrapped once.
     */
    public static WrappedIOException wrap(Throwable throwable) {
        if (Connection$ConnectionException.getSentinel() == null && !(throwable instanceof WrappedIOException)) {
            return new WrappedIOException(throwable);
        }
        return (WrappedIOException) throwable;
    }

    public WrappedIOException() {
    }

    public WrappedIOException(String s) {
        super(s);
    }

    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIOException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
