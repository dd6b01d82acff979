package com.elrorio.util.stream;

import java.io.IOException;

/**
 * Thrown to indicate that stream processing failed.
 */
public class StreamException extends IOException {

    /**
     * Creates new {@link StreamException} without detail message.
     */
    public StreamException() {

    }

    /**
     * Creates new {@link StreamException} with specified detail message.
     *
     * @param message detail message.
     */
    public StreamException(String message) {
        super(message);
    }

    /**
     * Creates new {@link StreamException} with specified message and underlying cause.
     *
     * @param message detail message.
     * @param cause   underlying cause.
     */
    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates new {@link StreamException} with specified underlying cause.
     *
     * @param cause underlying cause.
     */
    public StreamException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
