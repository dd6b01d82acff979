/*
 * Checked exception for Telnet operations, built from a message or a cause.
 */
package com.elrorio.inet.telnet;

/**
 * Exception thrown by Telnet operations.
 */
public class TelnetException extends Exception {

    public TelnetException(String message) {
        super(message);
    }

    public TelnetException(Throwable cause) {
        // A cause with no message uses its toString, so a bare EOFException gives
        // "java.io.EOFException".
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
