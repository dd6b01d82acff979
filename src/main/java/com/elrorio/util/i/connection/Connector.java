package com.elrorio.util.i.connection;

public interface Connector<C extends Connection> {

    C connect() throws WrappedIOFailure;

}
