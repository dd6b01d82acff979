package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of the script met its end prompt.
 */
public class TelnetTaskEndEvent extends EventObject {

    public TelnetTaskEndEvent(TelnetScript script, TelnetTask task) {
        super(script);
    }
}
