/*
 * An IOException type for Mac operations that also holds one class-wide boolean flag. JceMacs.init
 * and KeyFactory.expandKey read the flag to choose their paths. setEnabled is the only method that
 * writes it.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

import java.io.IOException;

@Tagged
public class Mac$OperationException extends IOException {
    private static boolean enabled;

    static {
      // Writes true only when the flag is already true, so loading the class leaves the flag at
      // its current value.
      if (getEnabled()) {
        setEnabled(true);
      }

    }

    public Mac$OperationException() {
    }

    public Mac$OperationException(String message) {
      super(message);
    }

    public Mac$OperationException(String message, Throwable cause) {
      super(message, cause);
    }

    public Mac$OperationException(Throwable cause) {
      super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    public static void setEnabled(boolean value) {
      enabled = value;
    }

    public static boolean getEnabled() {
      return enabled;
    }

    public static boolean isDisabled() {
      return !getEnabled();
    }
  }
