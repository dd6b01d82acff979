/*
 * Implements every MessageListener callback as an empty method, so a subclass overrides only the
 * events it needs and the rest are ignored.
 */
package com.elrorio.util.i.connection;

public class MessageListenerAdapter<M> implements MessageListener<M> {

    @Override
    public void onMessage(MessageConnection<M> messageConnection, M message) {
    }

    @Override
    public void onEnd(MessageConnection<M> messageConnection) {
    }

    @Override
    public void onError(MessageConnection<M> messageConnection, Throwable throwable) {
    }

    @Override
    public void onClose(MessageConnection<M> messageConnection) {
    }

    @Override
    public void onTimeout(MessageConnection<M> messageConnection) {
    }

}
