package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.d;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 *  The IpClient class supports a basic communications with a remote server.
 *
 */
public class IpClient   
{
    /**
     * A connection to the server.
     */
    protected InputStream input = null;

    /**
     * A connection to the server.
     */
    protected OutputStream output = null;

    /**
     * Socket used for communication with the server.
     */
    protected java.net.Socket socket = null;

    /**
     * Server's host name.
     */
    protected String hostname = null;

    /**
     * A timeout for the socket connect operation.
     */
    protected int connectTimeout = 30000;

    /**
     * Server's port.
     */
    protected int port = 0;

    /**
     * Socket's read timeout.
     */
    protected int readTimeout = 30000;

    /**
     * Socket's operation timeout.
     */
    protected int timeout = 0;

    /**
     *  Listeners to the connection events.
     */
    private Vector listeners = null;

    /**
     * Default proxy port.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;

    /**
     * Default proxy type.
     */
    private static final String DEFAULT_PROXY_TYPE;

    /**
     * Property: proxyHost
     */
    private String proxyHost = null;

    /**
     * Property: proxyPort
     */
    private int proxyPort = DEFAULT_PROXY_PORT;

    /**
     * Property: proxyUser
     */
    private String proxyUser = null;

    /**
     * Property: proxyPassword
     */
    private String proxyPassword = null;

    /**
     * Property: proxyType
     */
    private String proxyType = DEFAULT_PROXY_TYPE;

    /**
     * Constructor
     *
     * @param hostname is server's host name.
     * @param port is the server port number to which the client connects.
     */
    public IpClient ( String hostname,  int port )
    {
        d libcheck = new d();
        if (libcheck.a() == false) {
            throw new RuntimeException(libcheck.b());
        }

        this.hostname = hostname;
        this.port = port;
        listeners = new Vector();
    }

    /**
     * Constructor setting the timeout, which is also used as the connect timeout.
     *
     * @param hostname is server's host name.
     * @param port is the server port number to which the client connects.
     * @param timeout is socket's timeout.
     */
    public IpClient ( String hostname,  int port,  int timeout )
    {
        this ( hostname, port );
        this.timeout = timeout;
        this.connectTimeout = timeout;
    }

    /**
     * Property: connectTimeout
     * <p>
     *  A value of the timeout used in the socket connect operation.
     * </p>
     *
     * @param newValue of the connectTimeout property
     */
    public void setConnectTimeout ( int newValue )
    {
        connectTimeout = newValue;
    }

    /**
     * Property: connectTimeout
     * <p>
     *  A value of the timeout used in the socket connect operation.
     * </p>
     *
     * @return value of the connectTimeout property
     */
    public int getConnectTimeout() 
    {
        return connectTimeout; 
    }

    /**
     * Property: input
     * <p>
     *  An input stream connected to this client.
     * </p>
     *
     * @param newValue of the input property
     */
    public void setInputStream ( InputStream newValue ) 
    {
        synchronized ( this )
        {
            input = newValue; 
        }
    }

    /**
     * Property: input
     * <p>
     *  An input stream connected to this client.
     * </p>
     *
     * @return value of the input property
     */
    public InputStream getInputStream() 
    { 
        return input; 
    }

    /**
     * Property: output
     * <p>
     *  An output stream connected to this client.
     * </p>
     *
     * @param newValue of the output property
     */
    public void setOutputStream ( OutputStream newValue ) 
    {
        synchronized ( this )
        {
            output = newValue;
        }
    }

    /**
     * Property: output
     * <p>
     *  An output stream connected to this client.
     * </p>
     *
     * @return value of the output property
     */
    public OutputStream getOutputStream()
    {
        return output;
    }

    /**
     * Property: readTimeout
     * <p>
     *  A timeout for the open socket.
     * </p>
     *
     * @param newValue of the readTimeout property
     */
    public void setReadTimeout ( int newValue ) 
    { 
        readTimeout = newValue;
    }

    /**
     * Property: readTimeout
     * <p>
     *  A timeout for the open socket.
     * </p>
     *
     * @return value of the readTimeout property
     */
    public int getReadTimeout()
    {
        return readTimeout; 
    } 

    /**
     * It sets the credentials used to authenticate with the proxy server.
     *
     * @param login is user's login
     * @param password is user's password
     */
    public void setProxyAuthentication ( String login, String password ) 
    {
        proxyUser = login;
        proxyPassword = password;
    }

    /**
     * It sets a proxy server used to connect to the remote server.
     *
     * @param host is host name or IP of the proxy server
     * @param port is destination port of the proxy server
     */
    public void setProxyHost ( String host,  int port ) 
    {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * It sets the proxy server type.
     *
     * @param proxyType is the type of the proxy server
     */
    public void setProxyType (String proxyType)
    {
        this.proxyType = proxyType;
    }

    /**
     * It clears all proxy settings.
     */
    public void clearProxySettings()
    {
        setProxyAuthentication( null, null );
        setProxyHost( null, DEFAULT_PROXY_PORT ); 
        setProxyType( DEFAULT_PROXY_TYPE );
    }

    /**
     * Adds a listener for events from this client.
     *
     * @param listener is a IpClientListener object
     */
    public synchronized void addIpClientListener ( IpClientListener listener )
    {
        listeners.addElement( listener );
    }

    /**
     * Connects to the specified host.
     *
     * @exception IpClientException if any I/O failure occurs
     */
    public void connect() 
        throws IpClientException 
    {
        try
        {
            synchronized ( this )
            {
                if (proxyHost == null)
                {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                }
                else
                {
                    socket = com.elrorio.inet.util.TimedSocket.getSocket( hostname, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType );
                }
                
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                input = socket.getInputStream();
                output = socket.getOutputStream();

                fireIpConnected();
            }
        } catch (Exception e) {
            throw new IpClientException(e.getMessage(), e);
        }
    }

    /**
     * Closes the connection.
     *
     * @exception IpClientException if any I/O failure occurs
     */
    public void disconnect()
        throws IpClientException 
    {
        try
        {
            synchronized ( this )
            {
                socket.close();
                fireIpDisconnected();
            }
        } catch (Exception e) {
            throw new IpClientException(e.getMessage(), e);
        }
    }

    /**
     * Removes a listener for events from this client.
     *
     * @param listener is a IpClientListener object
     */
    public synchronized void removeIpClientListener ( IpClientListener listener )
    {
        listeners.removeElement( listener );
    }
    
    /**
     * Notifies all listeners that this client is connected.
     */
    protected void fireIpConnected()
    {
        IpClientConnectedEvent event = new IpClientConnectedEvent( this, hostname, port );

        Vector listenersCopy;

        synchronized ( this )
        {
            listenersCopy = ( Vector ) listeners.clone();
        }

        for ( int i = 0; i < listenersCopy.size(); i ++ )
        {
            ( ( IpClientListener ) listenersCopy.elementAt(i) ).connected( event );
        }
    }

    /**
     * Notifies all listeners that this client is disconnected.
     */
    protected void fireIpDisconnected()
    {
        IpClientDisconnectedEvent event = new IpClientDisconnectedEvent( this, hostname, port );

        Vector listenersCopy;

        synchronized ( this )
        {
            listenersCopy = ( Vector ) listeners.clone();
        }

        for ( int i = 0; i < listenersCopy.size(); i ++ )
        {
            ( ( IpClientListener ) listenersCopy.elementAt(i) ).disconnected( event );
        }
    }

    /**
     * Property: socket
     * <p>
     *  Client's socket.
     * </p>
     *
     * @param socket is client's socket
     *
     * @throws IpClientException if any I/O failure occurs
     */
    public void setSocket ( java.net.Socket socket )
        throws IpClientException
    {
        try
        {
            synchronized ( this ) {
                this.socket = socket;
                this.input = this.socket.getInputStream();
                this.output = this.socket.getOutputStream();
                this.hostname = this.socket.getInetAddress().getHostAddress();
                this.port = this.socket.getPort();
            }
        } catch (IOException ioException) {
            throw new IpClientException(ioException.getMessage(), ioException);
        }
    }

    /**
     * Property: socket
     * <p>
     *  Client's socket.
     * </p>
     *
     * @return client's socket
     */
    public java.net.Socket getSocket() 
    { 
    	return socket; 
    }
    
    static
    {
        int key[] = { 75, 49, 91, 121, 11 };
        char chars[] = "".toCharArray();
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);

        DEFAULT_PROXY_TYPE = new String(chars).intern();
    }

}  // End of class IpClient.
