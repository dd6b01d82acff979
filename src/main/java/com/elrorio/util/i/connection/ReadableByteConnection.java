/*
 * A byte connection that can also read single bytes or a buffer slice and report how many bytes
 * are ready. PumpingConnection treats -1 from the slice read as end of stream.
 */
package com.elrorio.util.i.connection;

public interface ReadableByteConnection extends WritableByteConnection {

    int read() throws Connection$ConnectionException;

    int read(byte[] buffer, int offset, int len) throws Connection$ConnectionException;

    int availableBytes() throws Connection$ConnectionException;

}
