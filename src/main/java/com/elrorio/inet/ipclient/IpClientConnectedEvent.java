/*
 * Event an IpClient raises once it has connected, carrying the hostname and port of the server it
 * reached.
 */
package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * The client has connected.
 */
public class IpClientConnectedEvent extends EventObject {

    public final String hostname;
    public final int port;

    public IpClientConnectedEvent(IpClient source, String hostname, int port) {
        super(source);
        this.hostname = hostname;
        this.port = port;
    }
}
