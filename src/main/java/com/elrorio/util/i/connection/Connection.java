package com.elrorio.util.i.connection;

import com.elrorio.util.net.TransportAddress;

import java.util.Map;

public interface Connection extends AutoCloseable {

    long creationTime();

    TransportAddress localAddress();

    TransportAddress remoteAddress();

    Map<Object, Object> attributes();

    boolean closed();

    @Override
    void close();

}
