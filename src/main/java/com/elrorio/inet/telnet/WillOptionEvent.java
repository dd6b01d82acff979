package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The server sent WILL for the option that is the event's source.
 */
public class WillOptionEvent extends EventObject {

    public WillOptionEvent(TelnetOption source) {
        super(source);
    }
}
