/*
 * Escapes data for Telnet: the write methods double each IAC byte so the peer reads it as data,
 * while twrite sends bytes untouched for commands. Array writes build the escaped copy in memory,
 * then write and flush it at once. println appends a terminator, LF by default, before encoding.
 */
package com.elrorio.inet.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TelnetOutputStream extends OutputStream
{

  OutputStream out;
  /**
   * Charset name println encodes with.
   */
  private String encoding;

  public TelnetOutputStream(OutputStream outputstream)
  {
    out = outputstream;
    encoding = null;
  }

  public TelnetOutputStream(OutputStream outputstream, String encoding)
  {
    out = outputstream;
    this.encoding = encoding;
  }

  public OutputStream getStream()
  {
    return out;
  }

  /**
   * Writes without flushing, unlike the array forms.
   */
  public void write(int i)
    throws IOException
  {
    try
    {
      // IAC is doubled so it is not taken for a command
      if(i == Telnet.IAC)
        out.write(i);
    }
    catch(IOException e)
    {
      throw wrapException(e);
    }
    out.write(i);
  }

  public void write(byte bytes[])
    throws IOException
  {
    // Grows when bytes are doubled: three bytes with one IAC give four.
    ByteArrayOutputStream doubled = new ByteArrayOutputStream(bytes.length);
    for(int k = 0; k < bytes.length; k++)
    {
      // IAC is doubled so it is not taken for a command
      if((bytes[k] & 0xFF) == Telnet.IAC)
        doubled.write(bytes[k]);
      doubled.write(bytes[k]);
    }
    out.write(doubled.toByteArray());
    out.flush();
  }

  public void write(byte bytes[], int offset, int length)
    throws IOException
  {
    // Copies the slice so it goes through the escaping in write(byte[]); a range outside the array
    // throws from arraycopy.
    byte copy[] = new byte[length];
    System.arraycopy(bytes, offset, copy, 0, length);
    write(copy);
  }

  public void println(String s)
    throws IOException
  {
    println(s, "\n");
  }

  public void println(String s, String terminator)
    throws IOException
  {
    String flags[] = Telnet.getFlags();
    // println("ls", "\r\n") sends ls, CR, LF, with any IAC in the encoded bytes doubled.
    String line = s + terminator;
    try
    {
      if(flags != null && encoding == null)
        write(line.getBytes());
      else
        write(line.getBytes(encoding));
    }
    catch(IOException e)
    {
      throw wrapException(e);
    }
    flush();
  }

  /**
   * Sends the byte unescaped and flushed, as protocol commands need.
   */
  public void twrite(int i)
    throws IOException
  {
    out.write(i);
    out.flush();
  }

  public void twrite(byte bytes[])
    throws IOException
  {
    out.write(bytes);
    out.flush();
  }

  private static IOException wrapException(IOException e)
  {
    return e;
  }
}
