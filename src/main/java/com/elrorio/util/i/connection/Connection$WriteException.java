/*
 * Connection exception for failed writes, with the same four constructor forms as its base class.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Tagged;

@Tagged
public class Connection$WriteException extends Connection$ConnectionException {

    private static final long serialVersionUID = -4356467152902486156L;

    public Connection$WriteException() {
    }

    public Connection$WriteException(String message) {
        super(message);
    }

    public Connection$WriteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Uses the cause's message, or the cause's toString when that message is null.
     */
    public Connection$WriteException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
