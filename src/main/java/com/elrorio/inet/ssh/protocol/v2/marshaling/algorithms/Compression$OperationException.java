/*
 * IOException subclass for failures while a Compression transforms data. The cause-only
 * constructor takes the cause's message, falling back to cause.toString() when getMessage()
 * returns null.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

import java.io.IOException;

@Tagged
public class Compression$OperationException extends IOException {

    public Compression$OperationException() {
    }

    public Compression$OperationException(String message) {
        super(message);
    }

    public Compression$OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public Compression$OperationException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
