/*
 * The blocking counterpart of SslMessageConnection: a CodecMessageConnection over an
 * ExecutionState that adds TLS operations. Here getConnection is the CodecMessageConnection
 * getter, which returns the connection given to the constructor. Since the constructor accepts
 * only an ExecutionState, the cast in each method always holds.
 */
package com.elrorio.util.i.ssl;

import com.elrorio.util.i.connection.CodecMessageConnection;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslStreamMessageConnection<M> extends CodecMessageConnection<M> implements SslSocketConnection {

    public SslStreamMessageConnection(ExecutionState connection, Codec<M> codec) {
        super(connection, codec);
    }

    @Override
    public Socket getSocket() {
        return ((ExecutionState) getConnection()).getSocket();
    }

    @Override
    public SSLSocket startSsl(SSLSocketFactory sslSocketFactory) throws IOException {
        return ((ExecutionState) getConnection()).startSsl(sslSocketFactory);
    }

    @Override
    public void setUseClientMode(boolean useClientMode) throws IOException {
        ((ExecutionState) getConnection()).setUseClientMode(useClientMode);
    }

}
