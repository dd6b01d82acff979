/*
 * Immutable SOCKS 5 command reply; a status of 0 means success as CommandStatus gives, and the
 * server supplies the bound address and port.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

public class CommandResponse extends Message {

    public final int status;
    public final InetAddress boundAddress;
    public final int port;

    public CommandResponse(int status, InetAddress boundAddress, int port) {
        this.status = status;
        this.boundAddress = boundAddress;
        this.port = port;
    }
}
