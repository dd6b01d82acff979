/*
 * Writable byte connection that pushes received data and events to a registered
 * ByteConnectionListener.
 */
package com.elrorio.util.i.connection;

public interface ByteConnection extends WritableByteConnection {
    void setListener(ByteConnectionListener listener) throws Connection$ConnectionException;
}
