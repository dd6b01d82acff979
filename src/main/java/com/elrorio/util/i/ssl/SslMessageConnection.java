/*
 * Adds TLS operations to an asynchronous message connection built over an ExecutionState. Each
 * SslSocketConnection method casts getConnection() back to ExecutionState and delegates to it. The
 * casts therefore depend on getConnection returning the ExecutionState that was passed to the
 * constructor.
 */
package com.elrorio.util.i.ssl;

import com.elrorio.util.i.connection.AsyncMessageConnection;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslMessageConnection<M> extends AsyncMessageConnection<M> implements SslSocketConnection {

    public SslMessageConnection(ExecutionState connection, Codec<M> codec, ExecutorService executor) {
        super(connection, codec, executor);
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
