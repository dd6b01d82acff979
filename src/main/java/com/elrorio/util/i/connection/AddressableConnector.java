/*
 * A connector that also reports the address it targets and closes without declaring a checked
 * exception.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.net.TransportAddress;

public interface AddressableConnector<C extends Connection> extends Connector<C>, AutoCloseable {

    TransportAddress getAddress();

    @Override
    void close();

}
