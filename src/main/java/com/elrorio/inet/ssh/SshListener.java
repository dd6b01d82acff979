package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Receives the events of an {@link Ssh} connection.
 */
public interface SshListener extends EventListener {

    void connected(SshConnectedEvent event);

    void disconnected(SshDisconnectedEvent event);

    void dataReceived(SshDataReceivedEvent event);
}
