package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of the script could not send its command.
 */
public class TelnetTaskFailedEvent extends EventObject {

    private final Exception reason;

    public TelnetTaskFailedEvent(TelnetScript script, TelnetTask task, Exception reason) {
        super(script);
        this.reason = reason;
    }

    public Exception getReason() {
        return reason;
    }
}
