/*
 * An exception reporting that a host's public key was rejected, carrying both the host address and
 * the offending key. The message text is built once at class load and shared by every instance.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.Preconditions;
import com.elrorio.util.Tagged;

import java.net.InetAddress;
import java.security.PublicKey;

@Tagged
public class HostKeyVerificationService$InvalidHostKeyException extends HostKeyVerificationService$OperationException {
   private static final long serialVersionUID = 1361814658990574111L;
   /**
    * Both fields are public, final and checked non-null in the constructor.
    */
   public final InetAddress host;
   public final PublicKey key;
   private static final String messageText;

   public HostKeyVerificationService$InvalidHostKeyException(InetAddress host, PublicKey key) {
      // super must come first in a Java constructor, so the shared message is passed before the
      // null checks run.
      super(messageText);
      Preconditions.checkNotNull(host);
      this.host = host;
      Preconditions.checkNotNull(key);
      this.key = key;
   }

   static {
      // decodes the packed message text
      char[] chars = "".toCharArray();

      // Each character is XORed with a fixed constant and with a mask that repeats every seven
      // positions.
      for(int i = 0; i < chars.length; ++i) {
         int mask;
         switch(i % 7) {
         case 0:
            mask = 112;
            break;
         case 1:
            mask = 31;
            break;
         case 2:
            mask = 35;
            break;
         case 3:
            mask = 75;
            break;
         case 4:
            mask = 40;
            break;
         case 5:
            mask = 70;
            break;
         default:
            mask = 62;
         }

         chars[i] = (char)(chars[i] ^ 38 ^ mask);
      }

      messageText = new String(chars).intern();
   }
}
