/*
 * Frames each message as one code byte followed by the payload written by the codec registered for
 * that code. Entries given to the constructor or set() fill two maps: code to entry for reading,
 * and class to entry for writing. A later entry with the same code or class replaces the earlier
 * one. Reading an unregistered code yields an UnknownMessage holding the rest of the stream, and
 * writing an unregistered class throws IllegalArgumentException. A static flag shared by all
 * instances is cleared in the static initializer. While it is set, set() adds nothing and read()
 * and the write lookup take their alternate branches.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.UnknownMessage;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.Tagged;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@Tagged
public class MessageCodec
  implements Codec<Message>
{
  /**
   * Keyed by the unsigned code value.
   */
  private final Map<Integer, MessageCodec$Entry> readingEntries;
  /**
   * Keyed by exact runtime class, so a subclass of a registered class finds no entry.
   */
  private final Map<Class, MessageCodec$Entry> writingEntries;
  // Cleared during class initialisation; while set, the regular lookup paths are skipped.
  private static boolean flag;
  private static final String[] STRINGS;
  
  // Decodes the string table used by toString() and the error message.
  static
  {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    setFlag(false);
    char chunkLength = '\u0011';
    int position = -1;
    while (encodedLength > 0) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 52;
            break;
          case 1:
            mask = 85;
            break;
          case 2:
            mask = 6;
            break;
          case 3:
            mask = 45;
            break;
          case 4:
            mask = 108;
            break;
          case 5:
            mask = 119;
            break;
          default:
            mask = 31;
            break;
        }
        chars[j] = (char) (chars[j] ^ (94 ^ mask));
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
  
  public MessageCodec(MessageCodec$Entry... entries)
  {
    this.readingEntries = new HashMap<Integer, MessageCodec$Entry>();
    this.writingEntries = new HashMap<Class, MessageCodec$Entry>();
    
    set(entries);
  }
  
  /**
   * Returns this for chaining. One entry can stay reachable by class after another entry takes
   * over its code.
   */
  public MessageCodec set(MessageCodec$Entry... entries)
  {
    boolean flagSet = isFlagSet();
    for (MessageCodec$Entry entry : entries) {
      if (flagSet) {
        break;
      }
      this.readingEntries.put(Integer.valueOf(entry.messageCode), entry);
      for (Class messageClass : entry.messageClasses) {
        this.writingEntries.put(messageClass, entry);
      }
    }
    return this;
  }
  
  @Override
  public Message read(InputStream inputStream)
    throws IOException
  {
    // Masking turns a signed byte into 0 to 255, so byte -1 looks up code 255.
    int messageCode = ByteCodec.readByte(inputStream) & 0xFF;
    boolean flagClear = isFlagClear();
    MessageCodec$Entry readingEntry = entryFor(messageCode);
    if (!flagClear) {
      return (Message) (Object) readingEntry;
    }
    if (readingEntry == null) {
      // Everything left in the stream is consumed, so the stream should hold only this message.
      byte[] remains = StreamUtils.readToByteArray(inputStream);
      return new UnknownMessage(messageCode, remains);
    }
    return readingEntry.codec.read(inputStream);
  }
  
  @Override
  public void write(Message message, OutputStream outputStream)
    throws IOException
  {
    MessageCodec$Entry writingEntry = entryFor(message);
    // The code byte goes first, then the payload, which is the order read() expects.
    ByteCodec.writeByte((byte)writingEntry.messageCode, outputStream);
    writingEntry.codec.write(message, outputStream);
  }
  
  private MessageCodec$Entry entryFor(int messageCode)
  {
    return this.readingEntries.get(Integer.valueOf(messageCode));
  }
  
  private MessageCodec$Entry entryFor(Message message)
  {
    boolean flagClear = isFlagClear();
    MessageCodec$Entry result = this.writingEntries.get(message.getClass());
    if ((!flagClear) || (result != null)) {
      return result;
    }
    // STRINGS[2] is used as a format pattern that takes the message class.
    throw new IllegalArgumentException(String.format(STRINGS[2], message.getClass()));
  }
  
  @Override
  public String toString()
  {
    return STRINGS[1] + this.readingEntries + STRINGS[0] + this.writingEntries + '}';
  }
  
  /**
   * Static, so the flag changes the behaviour of every MessageCodec at once.
   */
  public static void setFlag(boolean value)
  {
    flag = value;
  }
  
  public static boolean isFlagSet()
  {
    return flag;
  }
  
  public static boolean isFlagClear()
  {
    return !isFlagSet();
  }
}
