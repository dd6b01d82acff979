/*
 * Checked exception for MAC factory failures. The cause-only constructor reuses the cause's
 * message, or its toString when the message is null.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

@Tagged
public class MacFactory$OperationException extends Exception {
    public MacFactory$OperationException() {
    }

    public MacFactory$OperationException(String message) {
      super(message);
    }

    public MacFactory$OperationException(String message, Throwable cause) {
      super(message, cause);
    }

    public MacFactory$OperationException(Throwable cause) {
      super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
  }
