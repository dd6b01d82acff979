/*
 * The write side of a connection that carries whole messages of type M.
 */
package com.elrorio.util.i.connection;

public interface WritableMessageConnection<M> extends Connection {

    void write(M message) throws Connection$ConnectionException;

}
