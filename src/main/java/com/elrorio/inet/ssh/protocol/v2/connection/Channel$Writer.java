/*
 * Channel's outgoing-data strategy: write returns how many bytes it took, adjustWindow applies
 * peer window grants, and close ends waiting.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.i.connection.Connection$ConnectionException;

public abstract interface Channel$Writer {
    
    public abstract int write(byte[] buffer, int offset, int length, boolean extendedData) throws Connection$ConnectionException;
    
    public abstract void adjustWindow(long bytesToAdd);
    
    public abstract void close();
}
