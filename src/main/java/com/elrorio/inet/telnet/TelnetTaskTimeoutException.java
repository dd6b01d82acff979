/*
 * Timeout exception that keeps the TelnetTask whose end prompt timed out. Its message is put
 * together from two entries of a static table around the task's end prompt timeout, and getTask
 * hands back the task for handlers.
 */
package com.elrorio.inet.telnet;

/**
 * Exceptions thrown by task timeout event
 */
public class TelnetTaskTimeoutException extends TelnetException {
   
   private TelnetTask task;
   private static final String[] messages;

   // decodes the message table
   static {
      // Builds the two-entry messages table; after the first chunk, whose length is set here, each
      // chunk's length is read from the char that precedes it.
      String[] decoded = new String[2];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0016';
      int offset = -1;
      while (packedLength > 0) {
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 24;
                  break;
               case 1:
                  mask = 42;
                  break;
               case 2:
                  mask = 70;
                  break;
               case 3:
                  mask = 86;
                  break;
               case 4:
                  mask = 44;
                  break;
               case 5:
                  mask = 123;
                  break;
               default:
                  mask = 56;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (93 ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(offset);
      }
      messages = decoded;
   }
   
   /**
    * Constructs Telnet exception with detailed message 
    *
    * @param task generating task timeout exception
    */
   public TelnetTaskTimeoutException(TelnetTask task) {
      // The message is messages[1], then the timeout value, then messages[0], so a 5000 ms timeout
      // puts 5000 between the two entries; task must be non-null because it is used before the
      // field is set.
      super(messages[1] + task.getEndPromptTimeout() + messages[0]);
      this.task = task;
   }
   
   
   /**
    * Returns task generating timeout exception
    *  
    * @return task generating timeout exception
    */
   public TelnetTask getTask() {
      return task;
   }
   
}
