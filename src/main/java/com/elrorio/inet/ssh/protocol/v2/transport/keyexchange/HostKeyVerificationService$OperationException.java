/*
 * Base checked exception for host-key verification failures. wrap lets callers turn any throwable
 * into this type without nesting an instance inside another.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.Tagged;

@Tagged
public class HostKeyVerificationService$OperationException extends Exception {
   private static final long serialVersionUID = -8196168395850634791L;

   /**
    * Returns the argument itself when it is already of this type, so wrapping twice does not add a
    * layer.
    */
   public static HostKeyVerificationService$OperationException wrap(Throwable t) {
      return t instanceof HostKeyVerificationService$OperationException ? (HostKeyVerificationService$OperationException)t : new HostKeyVerificationService$OperationException(t);
   }

   public HostKeyVerificationService$OperationException() {
   }

   public HostKeyVerificationService$OperationException(String message) {
      super(message);
   }

   public HostKeyVerificationService$OperationException(String message, Throwable cause) {
      super(message, cause);
   }

   public HostKeyVerificationService$OperationException(Throwable cause) {
      // Uses the cause's message when it has one and the cause's toString otherwise, so the
      // wrapper always gets some text.
      super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
   }

}
