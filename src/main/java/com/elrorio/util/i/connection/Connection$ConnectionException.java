/*
 * Base IOException for connection failures. It also holds a static sentinel string that the
 * connection classes read through getSentinel to pick their paths.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Tagged;

import java.io.IOException;

@Tagged
public class Connection$ConnectionException extends IOException {
    private static final long serialVersionUID = 4758387160856108206L;
    /**
     * A single static value shared by every caller of getSentinel and setSentinel.
     */
    private static String sentinel;
    static {
        if (Connection$ConnectionException.getSentinel() != null) {
            Connection$ConnectionException.setSentinel("");
        }
    }

    /**
     * With no sentinel set, an existing ConnectionException is returned as is and anything else is
     * wrapped once, so exceptions never nest twice.
     */
    public static Connection$ConnectionException wrap(Throwable throwable) {
        if (Connection$ConnectionException.getSentinel() == null && !(throwable instanceof Connection$ConnectionException)) {
            return new Connection$ConnectionException(throwable);
        }
        return (Connection$ConnectionException)throwable;
    }

    public Connection$ConnectionException() {
    }

    public Connection$ConnectionException(String string) {
        super(string);
    }

    public Connection$ConnectionException(String string, Throwable throwable) {
        super(string, throwable);
    }

    /**
     * Takes the cause's message, or the cause's toString when that message is null.
     */
    public Connection$ConnectionException(Throwable throwable) {
        super(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(), throwable);
    }

    public static void setSentinel(String string) {
        Connection$ConnectionException.sentinel = string;
    }

    public static String getSentinel() {
        return sentinel;
    }
}
