/*
 * Checked exception for when a CompressionFactory cannot supply a Compression. The cause-only
 * constructor takes the cause's message, or cause.toString() when that message is null.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

@Tagged
public class CompressionFactory$OperationException extends Exception {

    public CompressionFactory$OperationException() {
    }

    public CompressionFactory$OperationException(String message) {
        super(message);
    }

    public CompressionFactory$OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CompressionFactory$OperationException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
