/*
 * The byte-level write side of a connection: single bytes, array slices, and flush.
 */
package com.elrorio.util.i.connection;

public interface WritableByteConnection extends Connection {

    void write(byte value) throws Connection$ConnectionException;

    void write(byte[] value, int offset, int len) throws Connection$ConnectionException;

    void flush() throws Connection$ConnectionException;

}
