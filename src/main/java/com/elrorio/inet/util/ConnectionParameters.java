/*
 * Holds the settings for opening one socket connection: target host and port, connect and read
 * timeouts, buffer sizes, traffic class, TCP_NODELAY, optional proxy details and incoming window
 * bounds. A static initializer unpacks an 18-entry string table that supplies the default label,
 * the default proxy type, labels for the setter checks and the field labels in toString. Each
 * overloaded constructor funnels into the fifteen-argument one, filling gaps with NO_VALUE,
 * INFINITE_TIMEOUT, the default proxy port and default window sizes. createSocket gets a proxied
 * or direct socket from TimedSocket, then applies the read timeout and options in configureSocket.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Checks;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionParameters implements Serializable {

    /**
     * Passed as the connection timeout by the shortest constructors, which also copy it into
     * soTimeout; java.net.Socket treats a zero read timeout as waiting indefinitely.
     */
    public static final long INFINITE_TIMEOUT = 0;

    /**
     * Stored as the send and receive buffer sizes when a constructor is given none, and passed on
     * to TimedSocket unchanged.
     */
    private static final int NO_VALUE = -1;

    /**
     * Used by the constructor that sets no proxy host, so it is stored but not used to connect
     * unless a proxy host is set later.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Final, so it must be assigned in the static initializer, which takes it from string entry
     * 17.
     */
    private static final String DEFAULT_LABEL;
    /**
     * Passed as the maximum window by the shorter constructors, which pair it with an initial
     * window of 419430.
     */
    private static final int DEFAULT_MAX_WINDOW_SIZE = 2 * 1024 * 1024;

    private String host;
    private int port;
    private long connectionTimeout;
    private long soTimeout;
    private int sendBuffer;
    private int receiveBuffer;
    /**
     * Null leaves the socket's traffic class untouched in configureSocket.
     */
    private Integer trafficClass;
    /**
     * Null skips setTcpNoDelay; constructors that go through the eleven-argument one pass true.
     */
    private Boolean tcpNoDelay;
    /**
     * A non-null value sends createSocket down the proxy path.
     */
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    /**
     * Filled from the initialWindow constructor argument.
     */
    private long minIncomingWindowSize;
    private long maxIncomingWindowSize;
    
    private static final String[] strings;

    static {
        // unpack the string table from two packed parts; each segment after the first
        // of a part is prefixed by its length
        String[] array = new String[18];
        java.util.Arrays.fill(array, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 13;
        int key = 42;
        boolean secondPart = false;
        int position = -1;
        // Two packed parts are read in turn; each pass takes one segment, XORs it back and stores
        // it in the next slot.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                // Each character is XORed with the current key combined with a mask that repeats
                // every seven positions.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            array[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // The end of the first part switches to the second part with a new first-segment
            // length and key; the end of the second part stops the loop.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = 29;
            key = 114;
            position = -1;
        }
        strings = array;
        DEFAULT_LABEL = ConnectionParameters.strings[17];
    }

    /**
     * Only host is checked here; port, timeouts and sizes are stored as given, without the range
     * checks the setters apply.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, 
    int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay, String proxyHost, int proxyPort, String proxyUserId, 
    String proxyPassword, String proxyType, long initialWindow, long maxWindow) {
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
        this.minIncomingWindowSize = initialWindow;
        this.maxIncomingWindowSize = maxWindow;
    }
    
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, 
    int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay, String proxyHost, int proxyPort, String proxyUserId, 
    String proxyPassword, String proxyType) {
        // Fills in the window bounds: initial 419430 and maximum DEFAULT_MAX_WINDOW_SIZE.
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, trafficClass, tcpNoDelay, proxyHost, proxyPort, 
                proxyUserId, proxyPassword, proxyType, 419430L, DEFAULT_MAX_WINDOW_SIZE);
    }
    
    public ConnectionParameters(String host, int port, long connectionTimeout, String proxyHost, int proxyPort, String proxyUserId, 
    String proxyPassword, String proxyType) {
        // soTimeout reuses connectionTimeout, and both buffer sizes become NO_VALUE.
        this(host, port, connectionTimeout, connectionTimeout, NO_VALUE, NO_VALUE, proxyHost, proxyPort, proxyUserId, proxyPassword, 
        proxyType);
    }
    
    /**
     * Copies field by field, so both objects refer to the same String and boxed values; the host
     * null check runs again.
     */
    public ConnectionParameters(final ConnectionParameters old) {
        this(old.host, old.port, old.connectionTimeout, old.soTimeout, old.sendBuffer, old.receiveBuffer, 
        old.trafficClass, old.tcpNoDelay, old.proxyHost, old.proxyPort, old.proxyUserId, old.proxyPassword, old.proxyType, 
        old.minIncomingWindowSize, old.maxIncomingWindowSize);
    }
    
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, 
    String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        // No traffic class is set and TCP_NODELAY is on.
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, null, Boolean.valueOf(true), proxyHost, proxyPort, 
                proxyUserId, proxyPassword, proxyType);
    }
    
    public ConnectionParameters(String host, int port, long connectionTimeout, int sendBuffer, int receiveBuffer) {
        // No proxy host and no credentials are set; the proxy port gets DEFAULT_PROXY_PORT, the
        // proxy type comes from string entry 8, and soTimeout reuses connectionTimeout.
        this(host, port, connectionTimeout, connectionTimeout, sendBuffer, receiveBuffer, null, DEFAULT_PROXY_PORT, null, null, 
        ConnectionParameters.strings[8]);
    }
    
    public ConnectionParameters(String host, int port, long connectionTimeout) {
        // Both buffer sizes become NO_VALUE.
        this(host, port, connectionTimeout, NO_VALUE, NO_VALUE);
    }
    
    public ConnectionParameters(String host, int port) {
        // No connect or read timeout.
        this(host, port, INFINITE_TIMEOUT);
    }
    
    public ConnectionParameters(String host, int port, int sendBuffer, int receiveBuffer) {
        // Buffer sizes are given, with no timeouts and no proxy host.
        this(host, port, INFINITE_TIMEOUT, sendBuffer, receiveBuffer);
    }
    
    public void setMinIncomingWindowSize(final long minIncomingWindowSize) {
        this.minIncomingWindowSize = minIncomingWindowSize;
    }
    
    public long getMinIncomingWindowSize() {
        return this.minIncomingWindowSize;
    }
    
    public void setMaxIncomingWindowSize(final long maxIncomingWindowSize) {
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }
    
    public long getMaxIncomingWindowSize() {
        return this.maxIncomingWindowSize;
    }
    
    public String getHost() {
        return this.host;
    }
    
    public void setHost(String host) {
        // Unlike the constructor, this setter passes the new host through Checks.checkValue before
        // storing it.
        Checks.checkValue(host);
        this.host = host;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public void setPort(int port) {
        // Accepts 0 through 65535 inclusive; string entry 9 is passed along to the check.
        Checks.checkRange(port, 0L, 65535L, ConnectionParameters.strings[9]);
        this.port = port;
    }
    
    public long getConnectionTimeout() {
        return this.connectionTimeout;
    }
    
    public void setConnectionTimeout(long connectionTimeout)
    {
        // Rejects values below zero; zero stays allowed and matches INFINITE_TIMEOUT.
        Checks.checkMinimum(connectionTimeout, 0L, ConnectionParameters.strings[16]);
        this.connectionTimeout = connectionTimeout;
    }
    
    public Integer getTrafficClass() {
        return this.trafficClass;
    }
    
    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }
    
    public long getSoTimeout() {
        return this.soTimeout;
    }
    
    public void setSoTimeout(long soTimeout) {
        // Same lower bound as the connection timeout.
        Checks.checkMinimum(soTimeout, 0L, ConnectionParameters.strings[13]);
        this.soTimeout = soTimeout;
    }
    
    public Boolean getTcpNoDelay() {
        return this.tcpNoDelay;
    }
    
    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }
    
    public int getSendBuffer() {
        return this.sendBuffer;
    }
    
    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }
    
    public int getReceiveBuffer() {
        return this.receiveBuffer;
    }
    
    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }
    
    public String getProxyHost() {
        return this.proxyHost;
    }
    
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }
    
    public int getProxyPort() {
        return this.proxyPort;
    }
    
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }
    
    public String getProxyUserId() {
        return this.proxyUserId;
    }
    
    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }
    
    public String getProxyPassword() {
        return this.proxyPassword;
    }
    
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
    
    public String getProxyType() {
        return this.proxyType;
    }
    
    public void setProxyType(final String proxyType) {
        this.proxyType = proxyType;
    }
    
    /**
     * The proxy path runs only when getMode() returns null and a proxy host is set; otherwise a
     * direct socket is opened with the buffer sizes, and in both cases configureSocket runs before
     * the socket is returned.
     */
    public Socket createSocket() throws IOException {
        String mode = TimedSocket.getMode();
        final Socket socket = mode == null && this.isUsingProxy() ? this.createProxySocket() : this.createDirectSocket();
        this.configureSocket(socket);
        return socket;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        String str = ConnectionParameters.strings[14];
        sb.append(str).append(this.host);
        char c = '\'';
        sb.append(c);
        str = ConnectionParameters.strings[10];
        sb.append(str).append(this.port);
        str = ConnectionParameters.strings[5];
        sb.append(str).append(this.connectionTimeout);
        str = ConnectionParameters.strings[11];
        sb.append(str).append(this.soTimeout);
        str = ConnectionParameters.strings[2];
        sb.append(str).append(this.sendBuffer);
        str = ConnectionParameters.strings[6];
        sb.append(str).append(this.receiveBuffer);
        str = ConnectionParameters.strings[15];
        sb.append(str).append(this.trafficClass);
        str = ConnectionParameters.strings[0];
        sb.append(str).append(this.tcpNoDelay);
        str = ConnectionParameters.strings[7];
        sb.append(str).append(this.proxyHost);
        c = '\'';
        sb.append(c);
        str = ConnectionParameters.strings[3];
        sb.append(str).append(this.proxyPort);
        str = ConnectionParameters.strings[4];
        sb.append(str).append(this.proxyUserId);
        c = '\'';
        sb.append(c);
        str = ConnectionParameters.strings[12];
        // Only *** or null is written, so the password itself never enters the returned text.
        sb.append(str).append(this.proxyPassword == null ? null : "***");
        c = '\'';
        sb.append(c);
        str = ConnectionParameters.strings[1];
        sb.append(str).append(this.proxyType);
        c = '\'';
        sb.append(c);
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Proxy use depends only on proxyHost; proxyPort, credentials and type have no effect on
     * createSocket while it is null.
     */
    private boolean isUsingProxy() {
        return this.proxyHost != null;
    }

    /**
     * Passes the proxy port, credentials and type, but not the buffer sizes.
     */
    private Socket createProxySocket() throws IOException {
        return TimedSocket.getSocket(this.host, this.port, this.connectionTimeout, this.proxyHost, this.proxyPort, this.proxyUserId, 
        this.proxyPassword, this.proxyType);
    }

    /**
     * Passes the buffer sizes, which may be NO_VALUE.
     */
    private Socket createDirectSocket() throws IOException {
        return TimedSocket.getSocket(this.host, this.port, this.connectionTimeout, this.sendBuffer, this.receiveBuffer);
    }

    private void configureSocket(final Socket socket) throws SocketException {
        String mode = TimedSocket.getMode();
        // The long is narrowed to int, so a value above Integer.MAX_VALUE keeps only its low 32
        // bits and can turn negative, which Socket.setSoTimeout rejects with
        // IllegalArgumentException.
        socket.setSoTimeout((int)this.soTimeout);
        // Traffic class is applied only when getMode() returns null and a value has been set.
        if (mode == null && this.trafficClass != null) {
            socket.setTrafficClass(this.trafficClass);
        }
        if (this.tcpNoDelay != null) {
            socket.setTcpNoDelay(this.tcpNoDelay);
        }
    }

}
