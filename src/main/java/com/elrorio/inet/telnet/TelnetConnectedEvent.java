/*
 * Carries the Telnet as source; connect fires it just before reading begins.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The connection is open.
 */
public class TelnetConnectedEvent extends EventObject {

    public TelnetConnectedEvent(Telnet source) {
        super(source);
    }
}
