package com.elrorio.util.i.connection;

public interface ByteConnection extends BaseByteConnection {
    void setListener(ByteConnectionListener listener) throws Connection$ConnectionException;
}
