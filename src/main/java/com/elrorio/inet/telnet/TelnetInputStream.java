/*
 * Buffers a raw input stream and removes Telnet framing from it. read() takes each byte through
 * tread(), which drops a NUL that follows a carriage return, then turns a doubled IAC into one
 * data byte and passes any other byte after IAC to the owning Telnet through commandRead. The
 * array reads, flush, readLine and readBlock all build on read(), so they see only data bytes.
 * skip, mark, reset and available go straight to the buffer and so act on raw bytes.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends InputStream
{

  /**
   * getStream hands out this buffer, so bytes taken from it skip all Telnet filtering.
   */
  BufferedInputStream bufferedStream = null;
  /**
   * Last byte tread returned, kept across calls so a NUL arriving after a CR in a later read is
   * still dropped; -1 at start so the first byte is never dropped.
   */
  int lastByte = -1;
  Telnet telnet = null;
  /**
   * Messages for the IOException thrown by readLine (index 0) and readBlock (index 1), filled by
   * the static block.
   */
  private static final String errorMessages[];

  public TelnetInputStream(Telnet telnet, InputStream inputstream)
  {
    this.telnet = telnet;
    bufferedStream = new BufferedInputStream(inputstream);
  }

  public InputStream getStream()
  {
    return bufferedStream;
  }

  /**
   * Input 255 255 yields one 255; 255 251 passes 251 to commandRead. The byte after IAC is read
   * straight from the buffer, not through tread, so the CR-NUL rule does not apply to it.
   */
  public int read()
    throws IOException
  {
    String flags[] = Telnet.getFlags();
    int i;
    try
    {
      i = tread();
      if(flags != null)
      {
        if(i != Telnet.IAC)
          return i;
        // byte after IAC: an escaped 255 or a command
        i = bufferedStream.read();
        if(flags != null)
        {
          if(i != Telnet.IAC)
          {
            telnet.commandRead(i);
            // The command is handled, so read again to return a data byte; each command in a row
            // adds one level of recursion.
            i = this.read();
          }
        }
      }
    }
    catch(IOException e)
    {
      throw wrapException(e);
    }
    return i;
  }

  // Reads a byte, dropping the NUL that follows a carriage return
  public int tread()
    throws IOException
  {
    String flags[] = Telnet.getFlags();
    // Example: 13 0 65 yields 13 then 65; 13 65 yields 13 then 65 unchanged.
    int value = bufferedStream.read();
    try
    {
      // Only one NUL is dropped per CR: once one is dropped lastByte becomes 0 and the loop ends,
      // so 13 0 0 yields 13 then 0.
      while(lastByte == 13)
      {
        if(flags == null)
          return value;
        if(value != 0)
          break;
        lastByte = value;
        value = bufferedStream.read();
        if(flags == null)
          break;
      }
    }
    catch(IOException e)
    {
      throw wrapException(e);
    }
    lastByte = value;
    return value;
  }

  public int read(byte buffer[])
    throws IOException
  {
    return read(buffer, 0, buffer.length);
  }

  /**
   * Blocks until len data bytes are stored or the stream ends; len 0 skips the loop and returns 0.
   */
  public int read(byte buffer[], int off, int len)
    throws IOException
  {
    String flags[] = Telnet.getFlags();
    int pos = off;
    try
    {
      while(pos < off + len)
      {
        int value = read();
        if(flags != null)
        {
          // Offset 2 with three bytes before end of stream returns 3; end of stream before any
          // byte returns -1.
          if(value == -1)
            return pos > off ? pos - off : -1;
          buffer[pos] = (byte)value;
          pos++;
        }
        if(flags == null)
          break;
      }
    }
    catch(IOException e)
    {
      throw wrapException(e);
    }
    return len;
  }

  public boolean markSupported()
  {
    return bufferedStream.markSupported();
  }

  /**
   * Skipped bytes are raw, so IAC handling is bypassed and lastByte is not updated.
   */
  public synchronized long skip(long l)
    throws IOException
  {
    return bufferedStream.skip(l);
  }

  public synchronized void mark(int i)
  {
    bufferedStream.mark(i);
  }

  public int available()
    throws IOException
  {
    return bufferedStream.available();
  }

  /**
   * Drops only input already waiting; one read() may take several raw bytes, and commands found
   * are still passed to the Telnet.
   */
  public void flush()
    throws IOException
  {
    String flags[] = Telnet.getFlags();
    do
    {
      if(available() <= 0)
        return;
      read();
    } while(flags != null);
  }

  public synchronized void reset()
    throws IOException
  {
    bufferedStream.reset();
  }

  /**
   * Returns the text read once it ends with any delimiter, the delimiter itself included; end of
   * stream first throws.
   */
  public String readLine(String delimiters[])
    throws IOException
  {
    StringBuffer stringbuffer = new StringBuffer();
    String flags[] = Telnet.getFlags();
    // Per delimiter, how many of its leading characters the latest input ends with.
    int matched[] = new int[delimiters.length];
    int i = 0;
    boolean scanning = false;
    while(i < matched.length)
    {
      matched[i] = 0;
      i++;
      if(flags == null)
      {
        scanning = true;
        break;
      }
    }
    while(true)
    {
      if(!scanning)
      {
        // start a new pass over the delimiters
        i = 0;
        scanning = true;
      }
      int ch;
      if(i < matched.length)
      {
        if(flags != null)
        {
          // Checking for a full match before each read keeps charAt(matched[k]) below inside the
          // delimiter; an empty delimiter returns "" at once.
          if(matched[i] == delimiters[i].length())
            return stringbuffer.toString();
          i++;
          continue;
        }
        if(matched[i] == delimiters[i].length())
          throw new IOException(errorMessages[0]);
        ch = (char)i;
      }
      else
      {
        i = read();
        if(flags == null)
        {
          ch = i;
        }
        else
        {
          if(i == -1)
            throw new IOException(errorMessages[0]);
          ch = (char)i;
        }
      }
      char expected = '\n';
      if(flags == null)
      {
        if(matched.length > 0)
          expected = delimiters[0].charAt(matched[0]);
      }
      else
      {
        // On a mismatch a counter restarts at 1 only if the character equals the delimiter's first
        // one. Delimiter "$ " with input "x$ " counts 0, 1, 2, returning "x$ ".
        for(int k = 0; k < matched.length; k++)
          if(ch == delimiters[k].charAt(matched[k]))
            matched[k]++;
          else
            matched[k] = ch == delimiters[k].charAt(0) ? 1 : 0;
        // LF still advances delimiter counters above but is never stored.
        if(ch == '\n')
        {
          scanning = false;
          continue;
        }
        // The check below then drops CR as well, keeping every other character.
        expected = '\r';
      }
      // line breaks are not kept in the returned text
      if(ch != expected)
        stringbuffer.append((char)ch);
      scanning = false;
    }
  }

  /**
   * Counts delimiter matches like readLine but keeps every character, line breaks included, and
   * also returns when available() reports nothing waiting, so the block may end without a
   * delimiter. End of stream throws.
   */
  public String readBlock(String delimiters[])
    throws IOException
  {
    StringBuffer stringbuffer = new StringBuffer();
    int matched[] = new int[delimiters.length];
    String flags[] = Telnet.getFlags();
    int i = 0;
    boolean scanning = false;
    while(i < matched.length)
    {
      matched[i] = 0;
      i++;
      if(flags == null)
      {
        scanning = true;
        break;
      }
    }
    while(true)
    {
      if(!scanning)
      {
        // start a new pass over the delimiters
        i = 0;
        scanning = true;
      }
      // While pos is below limit a delimiter counter is checked; past the last one, one character
      // is read.
      int pos = i;
      int limit = matched.length;
      while(true)
      {
        int value;
        int bound;
        if(pos < limit)
        {
          value = matched[i];
          bound = delimiters[i].length();
          if(flags != null)
          {
            if(value == bound)
              return stringbuffer.toString();
            i++;
            break;
          }
        }
        else
        {
          // Checked before each read so the method returns instead of blocking; nothing waiting on
          // entry gives "".
          value = available();
          bound = 1;
          if(flags != null)
          {
            // nothing more waiting to be read
            if(value < bound)
              return stringbuffer.toString();
            i = read();
            value = i;
            // Makes the check below throw when read returned end of stream.
            bound = -1;
          }
        }
        if(value == bound)
          throw new IOException(errorMessages[1]);
        value = (char)i;
        if(flags == null)
        {
          if(matched.length == 0)
          {
            scanning = false;
            break;
          }
          pos = value;
          limit = delimiters[0].charAt(matched[0]);
          continue;
        }
        for(int k = 0; k < matched.length; k++)
          if(value == delimiters[k].charAt(matched[k]))
            matched[k]++;
          else
            matched[k] = value == delimiters[k].charAt(0) ? 1 : 0;
        stringbuffer.append((char)value);
        scanning = false;
        break;
      }
    }
  }

  /**
   * Returns its argument unchanged, so every catch rethrows the original exception.
   */
  private static IOException wrapException(IOException e)
  {
    return e;
  }

  // decodes the error messages
  static
  {
    // Each chunk of the encoded string is preceded by its length character, except the first,
    // whose length starts in c; each character is XORed with a key picked by its position mod 7.
    String messages[] = new String[2];
    java.util.Arrays.fill(messages, "");
    int n = 0;
    String s = "";
    int k = "".length();
    char c = '\r';
    int i1 = -1;
    if(k > 0) do
    {
      i1++;
      char ac[] = s.substring(i1, i1 + c).toCharArray();
      int count = ac.length;
      for(int i2 = 0; i2 < count; i2++)
      {
        int i3;
        switch(i2 % 7)
        {
        default:
          i3 = 26;
          break;

        case 0:
          i3 = 22;
          break;

        case 1:
          i3 = 84;
          break;

        case 2:
          i3 = 7;
          break;

        case 3:
          i3 = 102;
          break;

        case 4:
          i3 = 13;
          break;

        case 5:
          i3 = 105;
          break;
        }
        ac[i2] = (char) (ac[i2] ^ (15 ^ i3));
      }
      messages[n++] = (new String(ac)).intern();
      i1 += c;
      if(i1 >= k)
        break;
      c = s.charAt(i1);
    } while(true);
    errorMessages = messages;
  }
}
