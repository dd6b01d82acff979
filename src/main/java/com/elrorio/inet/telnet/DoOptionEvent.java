package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The server sent DO for the option that is the event's source.
 */
public class DoOptionEvent extends EventObject {

    public DoOptionEvent(TelnetOption source) {
        super(source);
    }
}
