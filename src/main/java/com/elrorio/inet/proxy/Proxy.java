package com.elrorio.inet.proxy;

import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;

/**
 * A proxy protocol: asks the proxy server on an open connection to connect to the target.
 */
public interface Proxy {

    /**
     * @return the connection, now leading to the target
     * @throws OperationException if the proxy server refuses
     */
    ReadableByteConnection openConnection(ReadableByteConnection connection, TransportAddress target, String user, String password) throws IOException;

    /**
     * The proxy server refused an operation.
     */
    class OperationException extends IOException {

        public OperationException(String message) {
            super(message);
        }
    }
}
