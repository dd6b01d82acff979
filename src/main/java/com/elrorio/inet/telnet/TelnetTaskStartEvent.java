package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of the script sent its command.
 */
public class TelnetTaskStartEvent extends EventObject {

    public TelnetTaskStartEvent(TelnetScript script, TelnetTask task) {
        super(script);
    }
}
