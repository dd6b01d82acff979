/*
 * A checked exception carrying a message and, optionally, the exception it wraps.
 */
package com.elrorio.sscl;

public class SSCLException extends Exception {

    private Exception source;

    public SSCLException(String string) {
        super(string);
    }

    public SSCLException(String string, Exception source) {
        super(string);
        this.source = source;
    }

    /**
     * Null when the message-only constructor was used.
     */
    public Exception getSource() {
        return source;
    }
}
