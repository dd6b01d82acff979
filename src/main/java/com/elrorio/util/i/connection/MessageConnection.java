/*
 * Writable message connection that delivers incoming messages and events to a registered
 * MessageListener.
 */
package com.elrorio.util.i.connection;

public interface MessageConnection<M> extends WritableMessageConnection<M> {
    void setListener(MessageListener<M> listener) throws Connection$ConnectionException;
}
