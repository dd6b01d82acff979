/*
 * A message connection that can also read one whole message of type M.
 */
package com.elrorio.util.i.connection;

public interface ReadableMessageConnection<M> extends WritableMessageConnection<M> {

    M read() throws Connection$ConnectionException;

}
