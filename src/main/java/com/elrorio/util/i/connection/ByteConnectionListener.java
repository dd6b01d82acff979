/*
 * Callbacks through which a ByteConnection pushes received bytes and its end, error, close and
 * timeout events; NO_OP ignores all of them.
 */
package com.elrorio.util.i.connection;

public interface ByteConnectionListener {
    ByteConnectionListener NO_OP = new NoOpByteConnectionListener();

    void onData(ByteConnection connection, byte[] bytes, int offset, int length);

    void onEnd(ByteConnection connection);

    void onError(ByteConnection connection, Throwable cause);

    void onClose(ByteConnection connection);

    void onTimeout(ByteConnection connection);
}
