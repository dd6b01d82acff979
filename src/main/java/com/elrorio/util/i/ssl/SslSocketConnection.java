/*
 * A connection that exposes its socket, can switch it to TLS using a given SSLSocketFactory, and
 * sets whether it takes the client side of the handshake.
 */
package com.elrorio.util.i.ssl;

import com.elrorio.util.i.connection.Connection;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public interface SslSocketConnection extends Connection {

    Socket getSocket();

    SSLSocket startSsl(SSLSocketFactory sslSocketFactory) throws IOException;

    void setUseClientMode(boolean useClientMode) throws IOException;

}
