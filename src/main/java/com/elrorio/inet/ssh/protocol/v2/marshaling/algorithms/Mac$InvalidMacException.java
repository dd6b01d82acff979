/*
 * A Mac$OperationException whose only constructor passes one fixed message, built once when the
 * class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Tagged;

@Tagged
public class Mac$InvalidMacException extends Mac$OperationException {
    private static final String message;

    static {
      // Decodes the exception message.
      char[] chars = "".toCharArray();
      // XORs each char with 3 ^ mask, where mask cycles through seven values by index % 7, and
      // interns the result.
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch(index % 7) {
          case 0:
            mask = 72;
            break;
          case 1:
            mask = 49;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 101;
            break;
          case 4:
            mask = 49;
            break;
          case 5:
            mask = 125;
            break;
          default:
            mask = 49;
            break;
        }
        chars[index] = (char) (chars[index] ^ (3 ^ mask));
      }
      message = new String(chars).intern();
    }

    public Mac$InvalidMacException() {
      super(message);
    }
  }
