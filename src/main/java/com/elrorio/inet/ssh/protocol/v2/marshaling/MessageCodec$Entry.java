/*
 * Pairs one message code with the codec for that message's payload and the message classes that
 * codec handles. MessageCodec indexes each entry by its code for reading and by each listed class
 * for writing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Tagged;
import com.elrorio.util.stream.Codec;

import java.util.Arrays;

@Tagged
public class MessageCodec$Entry
{
  /**
   * Read decodes the code byte as 0 to 255 and write casts it to a byte, so only codes in that
   * range round-trip. For example, 300 would be written as 44.
   */
  public final int messageCode;
  /**
   * The array reference is kept as given, so later changes to a caller's array show through in the
   * writing lookup only when set() runs again.
   */
  public final Class[] messageClasses;
  public final Codec<Message> codec;
  private static final String[] STRINGS;
  
  // Decodes the string table used by toString().
  static
  {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0013';
    int position = -1;
    while (encodedLength > 0) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 99;
            break;
          case 1:
            mask = 26;
            break;
          case 2:
            mask = 27;
            break;
          case 3:
            mask = 9;
            break;
          case 4:
            mask = 60;
            break;
          case 5:
            mask = 76;
            break;
          default:
            mask = 38;
            break;
        }
        chars[j] = (char) (chars[j] ^ (14 ^ mask));
      }
      decoded[index++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      break;
    }
    STRINGS = decoded;
  }
  
  /**
   * Both the class array and the codec go through Preconditions.checkNotNull before being stored.
   * The code itself is not checked.
   */
  public MessageCodec$Entry(int messageCode, Codec<Message> codec, Class... messageClasses)
  {
    this.messageCode = messageCode;
    Preconditions.checkNotNull(messageClasses);
    this.messageClasses = messageClasses;
    Preconditions.checkNotNull(codec);
    this.codec = codec;
  }
  
  @Override
  public String toString()
  {
    // Joins the label strings from the table with the code, the codec and the class list, then
    // closes with a brace.
    return STRINGS[0] + this.messageCode + STRINGS[1] + this.codec + STRINGS[2] + Arrays.toString(this.messageClasses) + '}';
  }
}
