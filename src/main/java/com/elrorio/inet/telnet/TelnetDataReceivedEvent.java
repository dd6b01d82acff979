/*
 * Carries text from the server, with a source of any type, unlike the sibling events, which need a
 * Telnet.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * Text received from the server.
 */
public class TelnetDataReceivedEvent extends EventObject {

    private final String data;

    public TelnetDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
