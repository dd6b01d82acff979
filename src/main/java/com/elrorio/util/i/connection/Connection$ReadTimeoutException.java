/*
 * Connection exception for a read that timed out; AsyncMessageConnection catches it and calls
 * onTimeout instead of ending its loop.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Tagged;

@Tagged
public class Connection$ReadTimeoutException extends Connection$ConnectionException {

    private static final long serialVersionUID = 2205265655191868904L;

    public Connection$ReadTimeoutException() {
    }

    public Connection$ReadTimeoutException(String message) {
        super(message);
    }

    public Connection$ReadTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Uses the cause's message as this exception's message, or the cause's toString when that
     * message is null.
     */
    public Connection$ReadTimeoutException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
