/*
 * Checked failure raised while selecting or building an encryption. The cause constructor falls
 * back to cause.toString() when the cause has no message.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

@Tagged
public class EncryptionFactory$OperationException extends Exception {

    public EncryptionFactory$OperationException(String message) {
        super(message);
    }

    public EncryptionFactory$OperationException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
