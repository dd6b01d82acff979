/*
 * Base type for transport messages: it holds an integer message type set at construction and a
 * numeric id that starts at 0. Reading is reflective: readFrom finds a public static method with a
 * fixed, decoded name and a single parameter of a class loaded by name, calls it with the given
 * reader or stream, and wraps failures in TransportException. Writing puts out only the type code.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Message {
  
  private static final String readMethodName = decodeString(toXorChars(""));
  /**
   * The parameter class is loaded once and cached in classCache. If it is missing, loadClass
   * raises NoClassDefFoundError, so the class itself fails to initialize.
   */
  private static final Class[] readMethodParamTypes = new Class[]{
    Message.classCache != null ? Message.classCache
                               : (Message.classCache = loadClass(decodeString(toXorChars(""))))
  };
  
  protected final int type;
  protected long id = 0;
  static Class classCache;
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  protected Message(int type) {
    this.type = type;
  }
  
  public long getId() {
    return id;
  }
  
  public int getType() {
    return type;
  }
  
  public static Message readFrom(SshReader sshReader, Class messageClass)
    throws TransportException
  {
    try {
      Method method = messageClass.getMethod(readMethodName,
                                             readMethodParamTypes);
      // The method is called with a null receiver, so it must be static in messageClass.
      return (Message)method.invoke(null, sshReader);
      
    } catch (InvocationTargetException e) {
      final Throwable target = e.getTargetException();
      // A checked or runtime exception thrown by the read method is passed on as the cause itself.
      // Errors stay inside the InvocationTargetException.
      throw new TransportException(target instanceof Exception ? (Exception)target : e);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }
  
  public static Message readFrom(InputStream stream, Class messageClass)
    throws TransportException
  {
    try {
      Method method = messageClass.getMethod(readMethodName,
                                             readMethodParamTypes);
      return (Message)method.invoke(null, stream);
      
    } catch (InvocationTargetException e) {
      final Throwable target = e.getTargetException();
      throw new TransportException(target instanceof Exception ? (Exception)target : e);
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }
  
  public void setId(long id) {
    this.id = id;
  }
  
  public void writeTo(SshWriter writer)
    throws IOException
  {
    b.a(writer);
    writer.writeByte(type);
  }
  public void writeTo(OutputStream os)
    throws IOException
  {
    b.a(os);
    SshByte.writeIntTo(this.type,os);
  }
  
  // strings are stored XOR-encoded with a repeating five-character key
  private static String decodeString(char[] chars) {
    char key[] = new char[]{126, 79, 61, 14, 0x7f};
    for (int i = 0, length = chars.length; i < length; i++) {
      chars[i] = (char)(chars[i] ^ key[i % key.length]);
    }
    
    return new String(chars).intern();
  }
  
  /**
   * One-character input is XORed with 0x7f here before decodeString applies the key, so that
   * character is XORed twice.
   */
  private static char[] toXorChars(String s) {
    char chars[] = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 0x7f);
    }
    
    return chars;
  }
  public static int counter;
  }
