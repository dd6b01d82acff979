/*
 * IOException for wrapping other failures; DefaultConnectionFailure builds on it with a fixed
 * message.
 */
package com.elrorio.util.i.connection;

import java.io.IOException;

public class WrappedIOFailure extends IOException {

    /**
     * With no sentinel set, an existing WrappedIOFailure is returned unchanged and any other
     * throwable is wrapped once.
     */
    public static WrappedIOFailure wrap(Throwable throwable) {
        if (Connection$ConnectionException.getSentinel() == null && !(throwable instanceof WrappedIOFailure)) {
            return new WrappedIOFailure(throwable);
        }
        return (WrappedIOFailure) throwable;
    }

    public WrappedIOFailure() {
    }

    public WrappedIOFailure(String s) {
        super(s);
    }

    public WrappedIOFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIOFailure(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
