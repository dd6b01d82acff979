/*
 * Extends Session with the server's host public key and renders the whole session state as one
 * diagnostic string. toString joins the inherited codecs, both identification strings, both
 * key-exchange init messages, the negotiated algorithms and the session id with label strings
 * drawn from a static table. The static initializer fills that table during class initialization,
 * so it is ready before any toString call.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;

import java.security.PublicKey;
import java.util.Arrays;

public class ClientSession extends Session {

  /**
   * Public and mutable with no setter; nothing in this class assigns it, and toString prints it
   * last.
   */
  public PublicKey hostKey;

  public ClientSession(MessageCodec messageCodec, IdentificationString clientIdentificationString,
      IdentificationString serverIdentificationString) {
    super(messageCodec, clientIdentificationString, serverIdentificationString);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Labels are taken from the table out of index order (7, 0, 5, 2, 3, 1, 8, 6, 4); sessionId
    // goes through Arrays.toString so its bytes print as numbers, and a null id prints as "null".
    sb.append(stringTable[7]).append(messageCodec).append(stringTable[0]).append(packetCodec)
        .append(stringTable[5]).append(clientIdentificationString).append(stringTable[2])
        .append(serverIdentificationString).append(stringTable[3]).append(clientKexInitMessage)
        .append(stringTable[1]).append(serverKexInitMessage).append(stringTable[8])
        .append(algorithms).append(stringTable[6]).append(Arrays.toString(sessionId))
        .append(stringTable[4]).append(hostKey).append('}');
    return sb.toString();
  }

  private static final String[] stringTable;

  // Decodes the string table in chunks, using a second key for the second part.
  static {
    // Every slot starts as "" so a slot the decoder never reaches reads as empty instead of null.
    String[] localStringTable = new String[9];
    java.util.Arrays.fill(localStringTable, "");
    int index0 = 0;

    String buffer = "";
    int length = buffer.length();
    int index = -1;
    int i = 14;
    outer:
    for (;;) {
      int n = 4;
      index++;
      // Each chunk is read starting just after its length character, which is why index is
      // incremented first.
      String substr = length == 0 ? "" : buffer.substring(index, index + i);
      int state = length == 0 ? 0 : -1;
      for (;;) {
        char[] substrChars = substr.toCharArray();
        int substrLength = substrChars.length;
        for (int i2 = 0; substrLength > i2; i2++) {
          // Each character is XORed with the part's base n combined with one of seven values
          // chosen by its position modulo 7; running it twice restores the input.
          substrChars[i2] = (char) (substrChars[i2] ^ (n ^ (i2 % 7 == 1 ? 116
              : i2 % 7 == 4 ? 57
                  : i2 % 7 == 5 ? 64
                      : i2 % 7 == 2 ? 62 : i2 % 7 == 0 ? 12 : i2 % 7 == 3 ? 112 : 87)));
        }
        substr = new String(substrChars).intern();
        switch (state) {
        case 0:
          localStringTable[index0++] = substr;
          index += i;
          if (index < length) {
            // The character right after a chunk gives the length of the next chunk.
            i = buffer.charAt(index);
            break;
          }
          // The table is published only once the second part runs out.
          stringTable = localStringTable;
          break outer;
        default:
          localStringTable[index0++] = substr;
          index += i;
          if (index < length) {
            i = buffer.charAt(index);
            continue outer;
          }
          // Switches to the second part: a new buffer, a first chunk length of 28, and index -1 so
          // the next increment lands on 0.
          buffer = "";
          length = buffer.length();
          i = 28;
          index = -1;
          break;
        }
        // The second part uses base 77 and stays in state 0 until it ends.
        n = 77;
        index++;
        substr = buffer.substring(index, index + i);
        state = 0;
      }
    }
  }
}
