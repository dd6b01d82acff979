/*
 * Opens a TCP socket on a worker thread so that a caller can stop waiting after a timeout. The
 * socket is made in one of three ways: connected directly, bound to a local address and port, or
 * tunnelled through a JSch HTTP, SOCKS4 or SOCKS5 proxy. A paired sleep thread must be attached
 * through attachSleepThread before start, because run always ends by stopping that sleeper, which
 * releases the waiting caller. The result is published in the volatile socket field, and any
 * failure is kept as an IOException. When TimedSocket's mode is non-null, run makes no connection
 * and only stops the sleeper.
 */
package com.elrorio.inet.util;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {

  /**
   * Lookup table filled once by the static block below; proxyType's default and the proxy-type
   * checks pick entries from it by index.
   */
  private static final String[] STRINGS;

  static {
    String[] decoded = new String[5];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String[] blobs = { "", "" };
    int[] firstLengths = { 63, 4 };
    int[] keys = { 75, 52 };
    int[] mask = { 18, 15, 35, 111, 104, 124, 77 };
    // Each blob is cut into chunks: the first chunk's length comes from firstLengths, and each
    // later chunk is preceded by one char holding its length. Every char is XORed with keys[blob]
    // ^ mask[pos % 7], and the results are stored in order.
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
   * Volatile so the caller's thread sees the socket published at the end of run.
   */
  private volatile Socket socket = null;

  private InetAddress address = null;

  private int port = 0;

  private IOException error = null;

  private long timeout = 0;
  
  private InetAddress localAddress = null;

  private int localPort = 0;

  /**
   * Controls the retry loop in run; setRunning(false) from another thread ends the retries.
   */
  private boolean running = false;

  // Set socket parameters
  private int sendBufferSize = -1;

  private int receiveBufferSize = -1;

  // Proxy parameters
  private boolean useProxy = false;

  private String proxyHost;

  private int proxyPort = 1080;

  private String proxyUser;

  private String proxyPassword;

  private String proxyType = STRINGS[2];

  // Host Name
  private String hostName = null;

  /**
   * Set through attachSleepThread before start; run uses it without a null check.
   */
  private TimedSocket$SleepThread sleepThread = null;

  TimedSocket$SocketThread(InetAddress addr, int port, long timeout) {
    this.address = addr;
    this.port = port;
    this.timeout = timeout;
  }

  TimedSocket$SocketThread(String hostName, int port, long timeout) {
    this.hostName = hostName;
    this.port = port;
    this.timeout = timeout;
  }

  TimedSocket$SocketThread(InetAddress addr, int port, long timeout, int sendBuffSize, int recvBuffSize) {
    this.address = addr;
    this.port = port;
    this.timeout = timeout;
    this.sendBufferSize = sendBuffSize;
    this.receiveBufferSize = recvBuffSize;
  }

  TimedSocket$SocketThread(InetAddress addr, int port, InetAddress localAddress, int localPort, long timeout) {
    this.address = addr;
    this.port = port;
    this.localAddress = localAddress;
    this.localPort = localPort;
    this.timeout = timeout;
  }

  TimedSocket$SocketThread(InetAddress addr, int port, InetAddress localAddress, int localPort, long timeout, int sendBuffSize, int recvBuffSize) {
    this.address = addr;
    this.port = port;
    this.localAddress = localAddress;
    this.localPort = localPort;
    this.timeout = timeout;
    this.sendBufferSize = sendBuffSize;
    this.receiveBufferSize = recvBuffSize;
  }

  /**
   * Chains to the address constructor, then switches run onto the proxy path.
   */
  TimedSocket$SocketThread(InetAddress addr, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPass, String proxyType) {
    this(addr, port, timeout);
    this.useProxy = true;
    this.proxyHost = proxyHost;
    this.proxyUser = proxyUser;
    this.proxyPort = proxyPort;
    this.proxyPassword = proxyPass;
    this.proxyType = proxyType;
  }

  /**
   * Keeps the unresolved host name with address left null, so getSocketUsingProxy hands the name
   * itself to the proxy.
   */
  TimedSocket$SocketThread(String hostname, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPass, String proxyType) {
    this(hostname, port, timeout);
    this.useProxy = true;
    this.proxyHost = proxyHost;
    this.proxyUser = proxyUser;
    this.proxyPort = proxyPort;
    this.proxyPassword = proxyPass;
    this.proxyType = proxyType;
  }

  @Override
  public void run() {
    Socket output = null;
    String mode = TimedSocket.getMode();
    // Set here, so a setRunning(false) call made before start is overwritten.
    this.running = true;
    if (mode == null) {
      // retries until a socket is created, an error occurs or running is reset
      while (this.running) {
        try {
          // A local address selects the bound-socket path, which ignores any proxy settings.
          if (this.localAddress == null) {

            if (this.useProxy) {
              output = this.getSocketUsingProxy();
            } else
              output = new Socket(this.address, this.port);

            // A null socket from the proxy path means the connect failed; continue retries at
            // once.
            if (output != null)
              configureBuffers(output);
            else
              continue;

            this.running = false;
          } else {
            output = new Socket(this.address, this.port, this.localAddress, this.localPort);

            configureBuffers(output);

            this.running = false;
          }
        } catch (ConnectException e) {
          // Refused connections are retried with no delay until running is cleared from outside.
          continue;
        } catch (IOException e) {
          
          this.error = e;
          this.running = false;
        } catch (Exception e) {
          e.printStackTrace();
          
          // Wraps other failures, such as the exception thrown for an unmatched proxy type, so
          // getException only ever returns an IOException.
          this.error = new IOException(e.getMessage());
          this.running = false;
        }
        // Reached only after success or a recorded error; the continue paths skip it.
        break;
      }
      synchronized (this) {
        // a socket that connects after the caller has given up waiting is closed, not kept
        if (output != null && this.sleepThread.getStop()) {
          try {
            output.close();
          } catch (IOException e) {
          }
          output = null;
        }
        this.socket = output;
      }
    }
    // Stops the sleeper whether or not a socket exists, which lets the caller stop waiting.
    this.sleepThread.setStop(true);
  }

  /**
   * Builds the proxy whose type matches proxyType and connects through it, casting timeout to int.
   * Returns the proxy's socket, or null if connecting fails; it throws only when no type matches.
   */
  public Socket getSocketUsingProxy() throws Exception {
    String text = null;

    String mode = TimedSocket.getMode();
    if (mode == null && this.proxyType == null)
      this.proxyType = STRINGS[4];

    Proxy pxy = null;
    boolean matchesFirst = this.proxyType.equals(STRINGS[3]);
    if (mode == null && matchesFirst) {
      ProxyHTTP http = new ProxyHTTP(this.proxyHost, this.proxyPort);
      http.setUserPasswd(this.proxyUser, this.proxyPassword);
      pxy = http;

    } else if (mode == null && this.proxyType.equals(STRINGS[1])) {
      ProxySOCKS4 socks4 = new ProxySOCKS4(this.proxyHost, this.proxyPort);
      socks4.setUserPasswd(this.proxyUser, this.proxyPassword);
      pxy = socks4;
  
    } else if ((mode == null) ? this.proxyType.equals(STRINGS[2]) : matchesFirst) {
      ProxySOCKS5 socks5 = new ProxySOCKS5(this.proxyHost, this.proxyPort);
      socks5.setUserPasswd(this.proxyUser, this.proxyPassword);
      pxy = socks5;
     
    } else {
      text = STRINGS[0];

      throw new Exception(text);
    }

    Socket socket = null;
    String host = null;

    // With mode null, a resolved address is used in preference to hostName.
    if ((mode != null) || (this.address != null))
      host = this.address.getHostAddress();
    else
      host = this.hostName;
    try {
      pxy.connect(null, host, this.port, (int) this.timeout);
   
      socket = pxy.getSocket();

    } catch (Exception e) {
      socket = null;
     
    }
    return socket;
  }

  public synchronized boolean isConnected() {
    return this.socket != null;
  }

  public boolean isRunning() {
    return this.running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public boolean isError() {
    return this.error != null;
  }

  public Socket getSocket() {
    return this.socket;
  }

  public IOException getException() {
    return this.error;
  }

  /**
   * Sizes of zero or below, such as the -1 default, leave the socket's own sizes in place. For
   * example, send 65536 with receive -1 sets only the send buffer.
   */
  private void configureBuffers(Socket output) throws SocketException {
    String mode = TimedSocket.getMode();
    if ((mode == null) && this.sendBufferSize > 0)
      output.setSendBufferSize(this.sendBufferSize);
    int checkedSize = (mode == null) ? this.receiveBufferSize : this.sendBufferSize;
    if (checkedSize > 0)
      output.setReceiveBufferSize(this.receiveBufferSize);
  }

  private void setSleepThread(TimedSocket$SleepThread sleepThread) {
    this.sleepThread = sleepThread;
  }

  /**
   * Static entry point that lets TimedSocket pair the threads; it must be called before either
   * thread starts.
   */
  static void attachSleepThread(TimedSocket$SocketThread socketThread, TimedSocket$SleepThread sleepThread) {
    socketThread.setSleepThread(sleepThread);
  }

}
