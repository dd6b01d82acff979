package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The server sent a subnegotiation for the option that is the event's source.
 */
public class DoSubOptionEvent extends EventObject {

    public DoSubOptionEvent(TelnetOption source) {
        super(source);
    }
}
