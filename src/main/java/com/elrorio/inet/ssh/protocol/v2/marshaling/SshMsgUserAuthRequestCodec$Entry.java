/*
 * Pairs an authentication method name with the MethodCodec that encodes that method's body and
 * with the message classes the codec handles. SshMsgUserAuthRequestCodec can then find one entry
 * by method name when reading and by message class when writing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class SshMsgUserAuthRequestCodec$Entry {
   public final String method;
   public final SshMsgUserAuthRequestCodec$MethodCodec codec;
   public final Class[] messageClasses;
   /**
    * Text pieces that toString places around the field values, looked up by index and filled once
    * by the static block below.
    */
   private static final String[] STRINGS;

   // decodes the string table
   static {
      String[] decoded = new String[3];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // This is the length of the first chunk. Each later chunk's length is the char right after
      // the previous chunk, which is why index++ steps past that char before each substring.
      char chunkLength = '\u0011';
      int index = -1;
      while (dataLength > 0) {
         index++;
         char[] chars = data.substring(index, index + chunkLength).toCharArray();
         int key = 112;
         for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 117;
                  break;
               case 1:
                  mask = 49;
                  break;
               case 2:
                  mask = 6;
                  break;
               case 3:
                  mask = 49;
                  break;
               case 4:
                  mask = 80;
                  break;
               case 5:
                  mask = 91;
                  break;
               default:
                  mask = 43;
                  break;
            }
            // Each char is XORed with key ^ mask, and the mask repeats over seven values, so
            // position 7 uses the same mask as position 0.
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         if ((index += chunkLength) < dataLength) {
            chunkLength = data.charAt(index);
            continue;
         }
         break;
      }
      STRINGS = decoded;
   }

   /**
    * All three arguments must be non-null. The messageClasses array is kept as given, not copied.
    */
   public SshMsgUserAuthRequestCodec$Entry(String method, SshMsgUserAuthRequestCodec$MethodCodec codec, Class... messageClasses) {
      Preconditions.checkNotNull(method);
      this.method = method;
      Preconditions.checkNotNull(codec);
      this.codec = codec;
      Preconditions.checkNotNull(messageClasses);
      this.messageClasses = messageClasses;
   }

   @Override
   public String toString() {
      // Output order is STRINGS[1], the method followed by a quote, STRINGS[2], the codec,
      // STRINGS[0], the class array through Arrays.toString, and then a closing brace.
      return new StringBuilder(STRINGS[1]).append(this.method).append('\'').append(STRINGS[2]).append(this.codec).append(STRINGS[0]).append(Arrays.toString(this.messageClasses)).append('}').toString();
   }
}
