/*
 * Carries the Telnet as source; disconnect fires it once per open connection.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The connection is closed.
 */
public class TelnetDisconnectedEvent extends EventObject {

    public TelnetDisconnectedEvent(Telnet source) {
        super(source);
    }
}
