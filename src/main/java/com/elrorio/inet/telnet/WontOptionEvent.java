package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The server sent WONT for the option that is the event's source.
 */
public class WontOptionEvent extends EventObject {

    public WontOptionEvent(TelnetOption source) {
        super(source);
    }
}
