/*
 * Listener whose every callback does nothing; it is exposed as ByteConnectionListener.NO_OP for
 * byte connections whose events should be discarded.
 */
package com.elrorio.util.i.connection;

final class NoOpByteConnectionListener implements ByteConnectionListener {
    @Override
    public void onData(ByteConnection connection, byte[] bytes, int offset, int length) {
    }

    @Override
    public void onEnd(ByteConnection connection) {
    }

    @Override
    public void onError(ByteConnection connection, Throwable cause) {
    }

    @Override
    public void onClose(ByteConnection connection) {
    }

    @Override
    public void onTimeout(ByteConnection connection) {
    }
}
