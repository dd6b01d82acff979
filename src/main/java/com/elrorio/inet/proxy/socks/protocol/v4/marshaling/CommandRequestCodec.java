/*
 * Reads and writes SOCKS4 client requests, framing each one with a version byte and a command byte
 * and handing the body to a per-command codec. Entries passed to the constructor or to set go into
 * two maps, one keyed by command code for reading and one by request class for writing. read
 * checks that the first byte is 4 and then dispatches on the second byte; write emits 4, then the
 * entry's code, then the body.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

   public class CommandRequestCodec implements Codec<Message> {
   private static final int socksVersion = 4;
   /**
    * Keyed by the command byte; a later entry with the same code replaces the earlier one.
    */
   private final Map<Integer, CommandRequestCodec$Entry> entriesByCode = new HashMap();
   /**
    * Keyed by the exact runtime class, so a subclass without an entry of its own is not matched.
    */
   private final Map<Class, CommandRequestCodec$Entry> entriesByClass = new HashMap();
   /**
    * [0] prefixes the failed class lookup on write, [1] the bad version and [2] the failed code
    * lookup on read.
    */
   private static final String[] errorMessages;

   static {
      // Decodes the string table.
      String[] strings = new String[3];
      // Filled by the same per-part XOR scheme as the entry class, using this class's own key
      // sequence and constant.
      java.util.Arrays.fill(strings, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char partLength = '\u0015';
      int offset = -1;
      parts:
      while (encodedLength > 0) {
         offset++;
         char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
         int position = 0;
         while (true) {
            if (chars.length <= position) {
               strings[count++] = new String(chars).intern();
               if ((offset += partLength) < encodedLength) {
                  partLength = encoded.charAt(offset);
                  break;
               }
               break parts;
            }
            int key;
            switch (position % 7) {
               case 0:
                  key = 98;
                  break;
               case 1:
                  key = 87;
                  break;
               case 2:
                  key = 40;
                  break;
               case 3:
                  key = 25;
                  break;
               case 4:
                  key = 102;
                  break;
               case 5:
                  key = 5;
                  break;
               default:
                  key = 24;
                  break;
            }
            chars[position] = (char)(chars[position] ^ (25 ^ key));
            position++;
         }
      }
      errorMessages = strings;
   }

   public CommandRequestCodec(CommandRequestCodec$Entry... entries) {
      this.set(entries);
   }

   /**
    * set adds to the existing maps instead of replacing them and returns this for chaining; a null
    * element throws NullPointerException at entry.code.
    */
   public CommandRequestCodec set(CommandRequestCodec$Entry... entries) {
      CommandRequestCodec$Entry[] entryArray = entries;
      int count = entries.length;

      for(int index = 0; index < count; ++index) {
         CommandRequestCodec$Entry entry = entryArray[index];
         this.entriesByCode.put(entry.code, entry);
         this.entriesByClass.put(entry.messageClass, entry);
      }

      return this;
   }

   @Override
   public Message read(InputStream input) throws IOException {
      // The version is checked before the command byte is read, so a bad stream is rejected after
      // consuming only one byte; the mask makes a byte such as 0x90 compare as 144, not -112.
      this.checkVersion(ByteCodec.readByte(input) & 255);
      // The command byte selects the entry whose codec reads the rest of the request, for example
      // port, address and user id for a ConnectRequestCodec entry.
      return this.findByCode(ByteCodec.readByte(input) & 255).codec.read(input);
   }

   @Override
   public void write(Message message, OutputStream output) throws IOException {
      // A message that is not a CommandRequest throws ClassCastException before any byte is
      // written.
      CommandRequest request = (CommandRequest)message;
      ByteCodec.writeByte((byte)socksVersion, output);
      // The lookup runs after the version byte is already written, so a failed lookup leaves that
      // one byte in output.
      CommandRequestCodec$Entry entry = this.findByClass(request);
      ByteCodec.writeByte((byte)entry.code, output);
      entry.codec.write(request, output);
   }

   private void checkVersion(int version) throws IOException {
      if (version != socksVersion) {
         // The text is the prefix followed by the received value, so a first byte of 5 yields
         // errorMessages[1] + "5".
         throw new IOException(errorMessages[1] + version);
      }
   }

   private CommandRequestCodec$Entry findByCode(int code) throws IOException {
      String[] labelTable = MessageCodec$Entry.getLabelTable();
      CommandRequestCodec$Entry entry = this.entriesByCode.get(code);
      // An IOException naming the code is thrown only when no entry is registered and the shared
      // table from MessageCodec$Entry is null; in every other case the map result is returned.
      if (labelTable != null || entry != null) {
         return entry;
      }

      throw new IOException(errorMessages[2] + code);
   }

   private CommandRequestCodec$Entry findByClass(CommandRequest commandRequest) {
      String[] labelTable = MessageCodec$Entry.getLabelTable();
      CommandRequestCodec$Entry entry = this.entriesByClass.get(commandRequest.getClass());
      // As with findByCode, the exception is thrown only when the entry is missing and the shared
      // table is null.
      if (labelTable != null || entry != null) {
         return entry;
      }

      throw new IllegalArgumentException(errorMessages[0] + commandRequest.getClass());
   }
}
