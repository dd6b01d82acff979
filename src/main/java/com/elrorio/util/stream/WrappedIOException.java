package com.elrorio.util.stream;

import java.io.IOException;

/**
 * {@link IOException} wrapping an underlying failure.
 */
public class WrappedIOException extends IOException {

    /**
     * Rethrows any exception as {@link WrappedIOException}.
     * <p>
     * Declares {@link WrappedIOException} as return type to allow following
     * idiom:
     * <code>throw WrappedIOException.rethrow(e);</code>
     *
     * @param e exception to rethrow.
     * @return nothing but to follow aforementioned idiom.
     * @throws WrappedIOException the specified exception if it is a {@link WrappedIOException},
     *                            a newly created {@link WrappedIOException} with specified
     *                            exception as cause otherwise.
     */
    public static WrappedIOException rethrow(Throwable e) throws WrappedIOException {
        if (ByteQueue.isDisabled() || e instanceof WrappedIOException) {
            throw (WrappedIOException) e;
        }
        throw new WrappedIOException(e);
    }

    /**
     * Creates new {@link WrappedIOException} without detail message.
     */
    public WrappedIOException() {
    }

    /**
     * Creates new {@link WrappedIOException} with specified detail message.
     *
     * @param message detail message.
     */
    public WrappedIOException(String message) {
        super(message);
    }

    /**
     * Creates new {@link WrappedIOException} with specified message
     * and underlying cause.
     *
     * @param message detail message.
     * @param cause   underlying cause.
     */
    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates new {@link WrappedIOException} with specified
     * underlying cause.
     *
     * @param cause underlying cause.
     */
    public WrappedIOException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
