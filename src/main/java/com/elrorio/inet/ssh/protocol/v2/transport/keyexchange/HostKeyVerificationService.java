/*
 * Defines the single check a caller applies to a host's public key, with rejection reported by
 * throwing.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.net.InetAddress;
import java.security.PublicKey;

public interface HostKeyVerificationService {
   /**
    * Accepts every host and key by doing nothing.
    */
   HostKeyVerificationService NULL = new HostKeyVerificationService() {
      @Override
      public void assertKeyValid(InetAddress host, PublicKey key) {
      }
   };

   /**
    * Returns normally when the key is accepted.
    */
   void assertKeyValid(InetAddress host, PublicKey key) throws HostKeyVerificationService$OperationException;
}
