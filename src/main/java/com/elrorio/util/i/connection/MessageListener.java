/*
 * Callbacks through which a MessageConnection delivers decoded messages and its end, error, close
 * and timeout events.
 */
package com.elrorio.util.i.connection;

public interface MessageListener<M> {
    void onMessage(MessageConnection<M> messageConnection, M message);

    void onEnd(MessageConnection<M> messageConnection);

    void onError(MessageConnection<M> messageConnection, Throwable throwable);

    void onClose(MessageConnection<M> messageConnection);

    void onTimeout(MessageConnection<M> messageConnection);
}
