package com.elrorio.util.i.connection;

final class NoOpConnectionHandler implements ConnectionHandler {

    @Override
    public void handle(Connection connection) {
    }

    @Override
    public void release(Connection connection) {
    }

}
