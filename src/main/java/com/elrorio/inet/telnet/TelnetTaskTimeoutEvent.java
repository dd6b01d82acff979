package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of the script waited longer than its timeout for a prompt.
 */
public class TelnetTaskTimeoutEvent extends EventObject {

    private final TelnetTask task;

    public TelnetTaskTimeoutEvent(TelnetScript script, TelnetTask task) {
        super(script);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
