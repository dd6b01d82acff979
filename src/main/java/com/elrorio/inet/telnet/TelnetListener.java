/*
 * Telnet.fire calls each method on the thread that raised the event, one listener after another.
 * An implementation must provide all eight methods, even if some stay empty, as TelnetTask's
 * option handlers do.
 */
package com.elrorio.inet.telnet;

import java.util.EventListener;

/**
 * Receives the events of a {@link Telnet} connection.
 */
public interface TelnetListener extends EventListener {

    void connected(TelnetConnectedEvent event);

    void disconnected(TelnetDisconnectedEvent event);

    void dataReceived(TelnetDataReceivedEvent event);

    void doOption(DoOptionEvent event);

    void dontOption(DontOptionEvent event);

    void willOption(WillOptionEvent event);

    void wontOption(WontOptionEvent event);

    void doSubOption(DoSubOptionEvent event);
}
