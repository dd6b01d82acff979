package com.elrorio.inet.util;

import com.elrorio.util.Exceptions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A helper class used to create sockets with time out periods.
 * 
 * Depending on a system property value, a socket is either connected directly
 * with a connect timeout, or created by a SocketThread that is given up when a
 * SleepThread expires. In the latter case a java.io.InterruptedIOException is
 * thrown if the timeout expires before the socket is connected.
 */
public class TimedSocket {

  private static String mode = null;

  private static final String[] STRINGS;

  static {
    String[] decoded = new String[15];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    setMode(null);
    String[] blobs = { "", "" };
    int[] firstLengths = { 22, 3 };
    int[] keys = { 92, 115 };
    int[] mask = { 35, 76, 46, 109, 104, 100, 86 };
    for (int blob = 0; blob < blobs.length; blob++) {
      String data = blobs[blob];
      int chunkLength = firstLengths[blob];
      int index = 0;
      while (data.length() > 0) {
        char[] chars = data.substring(index, index + chunkLength).toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
          chars[pos] = (char) (chars[pos] ^ (keys[blob] ^ mask[pos % 7]));
        }
        decoded[count++] = new String(chars).intern();
        index += chunkLength;
        if (index >= data.length())
          break;
        // each following chunk is prefixed by its length
        chunkLength = data.charAt(index);
        index++;
      }
    }
    STRINGS = decoded;
  }

  /**
   * This private constructor prevents objects of this class from being created.
   * All accesses should be done through the static methods.
   */
  private TimedSocket() {

  }

  /**
   * Sets the mode consulted by this class, should be called before using any
   * other methods in this class
   * 
   * @param mode1 - null selects the default behaviour
   */
  public static void setMode(String mode1) {
    mode = mode1;
  }

  public static String getMode() {
    return mode;
  }

  private static boolean requiresSocketThread(String propertyValue) {
    boolean matches = propertyValue.startsWith(STRINGS[7]);
    if (mode == null && !matches) {
      matches = propertyValue.startsWith(STRINGS[2]) || propertyValue.startsWith(STRINGS[13])
          || propertyValue.startsWith(STRINGS[11]);
    }
    return matches;
  }

  /**
   * From TimedSocket.getSocket(address, port, timeout) with setting different
   * local address and port
   * 
   * @param address
   *          - address of socket to connect to
   * @param port
   *          - port of socket to connect to
   * @param localAddress
   *          - local address
   * @param localPort
   *          - local port
   * @param timeout_ms
   *          - timeout until establishing the socket should be given up
   */
  public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout_ms)
      throws IOException {
    Socket socket = null;
    if (requiresSocketThread(System.getProperty(STRINGS[8])) == true) {
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeout_ms);
      socket = connectWithTimeout(timeout_ms, socketThread);
      socketThread = null;
    } else
      socket = createSocket(address, port, timeout_ms, 0, 0, localAddress, localPort);
    return socket;
  }

  /**
   * Creates a socket bound to a local address with a timeout. The send and
   * receive buffer sizes are set only if > 0.
   */
  public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout_ms, int sendBuffSize, int recvBuffSize)
      throws IOException {
    Socket socket = null;
    if (requiresSocketThread(System.getProperty(STRINGS[10])) == true) {
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeout_ms, sendBuffSize, recvBuffSize);
      socket = connectWithTimeout(timeout_ms, socketThread);
      socketThread = null;
    } else
      socket = createSocket(address, port, timeout_ms, sendBuffSize, recvBuffSize, localAddress, localPort);
    return socket;
  }

  /**
   * Creates a socket with a timeout.
   */
  public static Socket getSocket(InetAddress address, int port, long timeout_ms) throws IOException {
    Socket socket = null;
    if (requiresSocketThread(System.getProperty(STRINGS[10])) == true) {
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, timeout_ms);
      socket = connectWithTimeout(timeout_ms, socketThread);
      socketThread = null;
    } else
      socket = createSocket(address, port, timeout_ms, 0, 0, null, 0);
    return socket;
  }

  /**
   * Helper method to generate a socket. Starts the socket thread and a sleep
   * thread and waits until the sleep thread has stopped; the socket thread
   * stops it as soon as it is done.
   * 
   * @param socketThread
   *          thread to generate the socket
   * @return generated socket
   * @throws IOException
   *           if the socket could not be created in time
   */
  private static Socket connectWithTimeout(long timeout_ms, final TimedSocket$SocketThread socketThread) throws IOException {
    Socket socket;
    String mode = getMode();
    final TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(false, timeout_ms);
    TimedSocket$SocketThread.attachSleepThread(socketThread, sleepThread);
    socketThread.start();
    sleepThread.start();
    while (sleepThread.getStop() == false)
      ;

    boolean connected = socketThread.isConnected();
    if ((mode == null) && (connected == true)) {
      socket = socketThread.getSocket();
    } else {
      if ((mode == null) ? (socketThread.isError() == true) : connected) {
        final IOException exceptionsocket = socketThread.getException();
        socketThread.setRunning(false);
        throw exceptionsocket;
      }
      socketThread.setRunning(false);
      throw new InterruptedIOException(STRINGS[0] + timeout_ms + STRINGS[12]);
    }
    return (socket);
  }

  /**
   * Method that creates a socket, optionally bound to a local address
   * 
   * @param address
   *          - address of socket to connect to
   * @param port
   *          - port number to connect to
   * @param timeout_ms
   *          - how long to wait before establishing connection before timing
   *          out
   * @param sendBuffSize
   *          - send buffer size
   * @param recvBuffSize
   *          - recv buffer size
   * @param localAddress
   *          - local address
   * @param localPort
   *          - local port
   * @return connected socket
   * @throws IOException
   */
  private static Socket createSocket(InetAddress address, int port, long timeout_ms, int sendBuffSize, int recvBuffSize, InetAddress localAddress, int localPort)
      throws IOException {
    String mode = getMode();
    try {
      Socket socket;

      Class socketClass = Class.forName(STRINGS[1]);
      Class endpointType = Class.forName(STRINGS[9]);
      Class hostParamType = Class.forName(STRINGS[4]);
      Class endpointClass = Class.forName(STRINGS[14]);

      socket = (Socket) socketClass.newInstance();

      Class[] paramTypeA = new Class[] { endpointType, int.class };

      Constructor cons = endpointClass.getConstructor(new Class[] { hostParamType, int.class });

      Object remoteEndpoint;
      if (mode != null) {
        remoteEndpoint = localAddress;
      } else {
        if (localAddress != null) {
          Object localEndpoint = cons.newInstance(new Object[] { localAddress, new Integer(localPort) });
          Method meth = socketClass.getMethod(STRINGS[3], new Class[] { endpointType });
          meth.invoke(socket, new Object[] { localEndpoint });
        }
        remoteEndpoint = cons.newInstance(new Object[] { address, new Integer(port) });
      }

      Method meth = socketClass.getMethod(STRINGS[5], paramTypeA);
      meth.invoke(socket, new Object[] { remoteEndpoint, new Integer((int) timeout_ms) });

      if (mode == null) {
        if (sendBuffSize > 0)
          socket.setSendBufferSize(sendBuffSize);
      }
      int checkedSize = (mode == null) ? recvBuffSize : sendBuffSize;
      if (checkedSize > 0)
        socket.setReceiveBufferSize(recvBuffSize);
      return socket;
    } catch (InvocationTargetException ex) {
      throw Exceptions.toIOException(ex.getTargetException());
    
    } catch (Exception ex) {
      throw Exceptions.toIOException(ex);
    }
  }

  /**
   * Sets up socket threads to generate socket through a proxy
   * 
   * @param host
   *          - host of server to connect to
   * @param port
   *          - port number to connect to
   * @param timeout
   *          - timeout to give up connection
   * @param proxyHost
   *          - host of proxy server
   * @param proxyPort
   *          - port to proxy server
   * @param proxyUser
   *          - user to login to proxy server
   * @param proxyPass
   *          - password to login to proxy server
   * @param proxyType
   *          - type of proxy
   * @return Socket connected to server
   * @throws IOException
   *           if the connection could not be established
   */
  public static Socket getSocket(String host, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPass, String proxyType)
      throws IOException {
    Socket socket = null;
    String property = System.getProperty(STRINGS[10]);
    String target;
    if (mode != null) {
      target = property;
    } else if (requiresSocketThread(property)) {
      TimedSocket$SocketThread socketThread;
      try {
        InetAddress address = InetAddress.getByName(host);
        socketThread = new TimedSocket$SocketThread(address, port, timeout, proxyHost, proxyPort, proxyUser, proxyPass, proxyType);
      } catch (Exception e) {
        // keep the unresolved host name
        socketThread = new TimedSocket$SocketThread(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPass, proxyType);
      }
      return connectWithTimeout(timeout, socketThread);
    } else {
      target = host;
    }

    InetAddress address = InetAddress.getByName(target);
    TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, timeout, proxyHost, proxyPort, proxyUser, proxyPass, proxyType);
    try {
      socket = socketThread.getSocketUsingProxy();
      if (socket != null) {
        return socket;
      }

      String text = STRINGS[6];
      throw new Exception(text);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public static Socket getSocket(String host, int port, long timeout) throws IOException {
    InetAddress address = InetAddress.getByName(host);
    return getSocket(address, port, timeout);
  }

  /**
   * Factory method for generating a timed socket
   * 
   * @param host
   *          - host name of server to connect to
   * @param port
   *          - port of server
   * @param timeout_ms
   *          - timeout in ms to give up generating socket
   * @param sendBuffSize
   *          - send buffer size
   * @param recvBuffSize
   *          - receive buffer size
   * @return generated socket
   * @exception IOException
   */
  public static Socket getSocket(String host, int port, long timeout_ms, int sendBuffSize, int recvBuffSize) throws IOException {

    InetAddress address = InetAddress.getByName(host);
    return getSocket(address, port, timeout_ms, sendBuffSize, recvBuffSize);
  }

  public static Socket getSocket(InetAddress address, int port, long timeout_ms, int sendBuffSize, int recvBuffSize) throws IOException {
    Socket socket = null;
    if (requiresSocketThread(System.getProperty(STRINGS[10])) == true) {
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, timeout_ms, sendBuffSize, recvBuffSize);
      socket = connectWithTimeout(timeout_ms, socketThread);
      socketThread = null;
    } else {
      socket = createSocket(address, port, timeout_ms, sendBuffSize, recvBuffSize, null, 0);
    }
    return socket;
  }
}
