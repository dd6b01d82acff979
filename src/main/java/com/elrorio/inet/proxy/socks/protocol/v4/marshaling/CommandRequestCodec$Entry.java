/*
 * Pairs a SOCKS4 command code with the request class it stands for and with the codec for that
 * request's body, so CommandRequestCodec can look an entry up from either side. A static block
 * fills a three-string label table when the class loads, and toString places those labels between
 * the code, the class and the codec.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.stream.Codec;

public class CommandRequestCodec$Entry {
   public final int code;
   public final Class messageClass;
   public final Codec<Message> codec;
   /**
    * Filled once by the static initializer and read only by toString.
    */
   private static final String[] labels;

   static {
      // Decodes the string table.
      String[] strings = new String[3];
      // Every slot starts non-null, so toString never appends "null" for a slot the loop below
      // leaves untouched.
      java.util.Arrays.fill(strings, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char partLength = '\f';
      int offset = -1;
      // Each pass takes partLength chars from offset and XORs each char with a key chosen by its
      // position modulo 7, combined with a fixed constant, then stores the interned result. The
      // char just after a part gives the length of the next part, and the loop stops once offset
      // reaches the encoded length.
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
                  key = 66;
                  break;
               case 1:
                  key = 42;
                  break;
               case 2:
                  key = 20;
                  break;
               case 3:
                  key = 17;
                  break;
               case 4:
                  key = 21;
                  break;
               case 5:
                  key = 5;
                  break;
               default:
                  key = 4;
                  break;
            }
            chars[position] = (char)(chars[position] ^ (99 ^ key));
            position++;
         }
      }
      labels = strings;
   }

   /**
    * A null class or codec is rejected through Checks.notNull before the field is set; code is not
    * range-checked here, although CommandRequestCodec writes it as a single byte.
    */
   public CommandRequestCodec$Entry(int code, Class messageClass, Codec<Message> codec) {
      this.code = code;
      Checks.notNull(messageClass);
      this.messageClass = messageClass;
      Checks.notNull(codec);
      this.codec = codec;
   }

   @Override
   public String toString() {
      // The output is labels[0], code, labels[1], class, labels[2] and codec, followed by a
      // closing brace.
      return (new StringBuilder()).append(labels[0]).append(this.code).append(labels[1]).append(this.messageClass).append(labels[2]).append(this.codec).append('}').toString();
   }
}
