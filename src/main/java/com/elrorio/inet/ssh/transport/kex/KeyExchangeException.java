package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * A <code>KeyExchangeException</code> is thrown on key exchange process error or failure.
 */
public class KeyExchangeException extends TransportException {

    /**
     * Constructor
     */
    public KeyExchangeException() {
    }

    /**
     * Constructor
     *
     * @param ex Exception, the cause
     */
    public KeyExchangeException(Exception ex) {
        super(ex);
    }

    /**
     * Constructor
     *
     * @param message String, the message string
     */
    public KeyExchangeException(String message) {
        super(message);
    }
}
