package com.elrorio.inet.ipclient;

import java.util.EventListener;

/**
 * Receives the connection events of an IpClient.
 */
public interface IpClientListener extends EventListener {

    void connected(IpClientConnectedEvent event);

    void disconnected(IpClientDisconnectedEvent event);
}
