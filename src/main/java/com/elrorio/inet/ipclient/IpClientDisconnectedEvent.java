/*
 * Event an IpClient raises on disconnecting, carrying the hostname and port that the connection
 * led to.
 */
package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * The client has disconnected.
 */
public class IpClientDisconnectedEvent extends EventObject {

    public final String hostname;
    public final int port;

    public IpClientDisconnectedEvent(IpClient source, String hostname, int port) {
        super(source);
        this.hostname = hostname;
        this.port = port;
    }
}
