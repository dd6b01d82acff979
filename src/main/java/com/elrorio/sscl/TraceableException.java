package com.elrorio.sscl;

public class TraceableException extends Exception {
   protected boolean hasTrace;
   public StackFrame frame;
   public int[][] tokenIndexes;
   public String[] tokens;
   protected String lineSeparator;
   private static final String[] strings;

   public TraceableException(StackFrame frame, int[][] tokenIndexes, String[] tokens) {
      super("");
      this.lineSeparator = System.getProperty(strings[4], "\n");
      this.hasTrace = true;
      this.frame = frame;
      this.tokenIndexes = tokenIndexes;
      this.tokens = tokens;
   }

   public TraceableException() {
      this.lineSeparator = System.getProperty(strings[4], "\n");
      this.hasTrace = false;
   }

   public TraceableException(String message) {
      super(message);
      this.lineSeparator = System.getProperty(strings[12], "\n");
      this.hasTrace = false;
   }

   @Override
   public String getMessage() {
      int mode = ParseNode.getMode();
      if (mode != 0 && this.hasTrace) {
         String expected = "";
         int maxSize = 0;

         for (int row = 0; row < this.tokenIndexes.length; ++row) {
            if (maxSize < this.tokenIndexes[row].length) {
               maxSize = this.tokenIndexes[row].length;
            }

            for (int column = 0; column < this.tokenIndexes[row].length; ++column) {
               expected += this.tokens[this.tokenIndexes[row][column]] + " ";
            }

            if (this.tokenIndexes[row][this.tokenIndexes[row].length - 1] != 0) {
               expected += strings[0];
            }

            expected += this.lineSeparator;
            expected += strings[3];
         }

         String message = strings[13];
         StackFrame current = this.frame.next;

         for (int index = 0; index < maxSize; ++index) {
            if (index != 0) {
               message = message + " ";
            }

            if (current.kind == 0) {
               message = message + this.tokens[0];
               break;
            }

            message = message + this.escape(current.label);
            current = current.next;
         }

         message = message + strings[6];
         message = message + this.frame.next.top;
         message = message + strings[9];
         message = message + this.frame.next.left;
         message = message + "";
         message = message + this.lineSeparator;
         if (this.tokenIndexes.length == 1) {
            message = message + strings[2];
            message = message + this.lineSeparator;
            message = message + strings[16];
         } else {
            message = message + strings[14];
            message = message + this.lineSeparator;
            message = message + strings[16];
         }

         return message + expected;
      } else {
         return super.getMessage();
      }
   }

   protected String escape(String text) {
      StringBuffer buffer = new StringBuffer();
      int mode = ParseNode.getMode();

      for (int index = 0; index < text.length(); ++index) {
         if (mode == 0) {
            return text;
         }

         char ch = text.charAt(index);
         switch (ch) {
            case '\u0000':
               break;
            case '\b':
               buffer.append(strings[10]);
               break;
            case '\t':
               buffer.append(strings[7]);
               break;
            case '\n':
               buffer.append(strings[15]);
               break;
            case '\f':
               buffer.append(strings[18]);
               break;
            case '\r':
               buffer.append(strings[5]);
               break;
            case '"':
               buffer.append(strings[17]);
               break;
            case '\'':
               buffer.append(strings[19]);
               break;
            case '\\':
               buffer.append(strings[8]);
               break;
            default:
               // characters outside the printable ASCII range become a four-digit hex escape
               if (ch < 32 || ch > 126) {
                  String hex = strings[1] + Integer.toString(ch, 16);
                  buffer.append(strings[11] + hex.substring(hex.length() - 4, hex.length()));
               } else {
                  buffer.append(ch);
               }
         }
      }

      return buffer.toString();
   }

   // decodes the message fragments
   static {
      String[] decoded = new String[20];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0003';
      int position = -1;

      outer:
      while (true) {
         int key = 43;
         ++position;
         String chunk = packedLength > 0 ? packed.substring(position, position + chunkLength) : "";
         int stage = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            int length = chars.length;

            for (int index = 0; index < length; ++index) {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 83;
                     break;
                  case 1:
                     mask = 42;
                     break;
                  case 2:
                     mask = 75;
                     break;
                  case 3:
                     mask = 48;
                     break;
                  case 4:
                     mask = 30;
                     break;
                  case 5:
                     mask = 107;
                     break;
                  default:
                     mask = 94;
               }

               chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            String value = new String(chars).intern();
            switch (stage) {
               case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     break;
                  }

                  strings = decoded;
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     continue outer;
                  }

                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0002';
                  position = -1;
                  break;
            }

            key = 67;
            ++position;
            chunk = packedLength > 0 ? packed.substring(position, position + chunkLength) : "";
            stage = 0;
         }
      }
   }
}
