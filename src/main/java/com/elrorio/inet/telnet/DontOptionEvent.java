package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The server sent DONT for the option that is the event's source.
 */
public class DontOptionEvent extends EventObject {

    public DontOptionEvent(TelnetOption source) {
        super(source);
    }
}
