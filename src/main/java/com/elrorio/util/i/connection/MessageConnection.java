package com.elrorio.util.i.connection;

public interface MessageConnection<M> extends BaseMessageConnection<M> {
    void setListener(MessageListener<M> listener) throws Connection$ConnectionException;
}
