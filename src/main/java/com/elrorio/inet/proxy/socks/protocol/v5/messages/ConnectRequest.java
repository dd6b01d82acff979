/*
 * Immutable SOCKS 5 CONNECT request, command code 1, naming the destination address and port.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

public class ConnectRequest extends Message {

    public final InetAddress destinationAddress;
    public final int port;

    public ConnectRequest(InetAddress destinationAddress, int port) {
        this.destinationAddress = destinationAddress;
        this.port = port;
    }
}
