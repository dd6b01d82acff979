package com.elrorio.util.i.connection;

public interface ConnectionHandler {

    ConnectionHandler NOOP = new NoOpConnectionHandler();

    void handle(Connection connection) throws WrappedIOException;

    void release(Connection connection);

}
