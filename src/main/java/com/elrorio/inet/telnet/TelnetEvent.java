package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * An event of a {@link Telnet} connection; it passes itself to the listener's callback.
 */
public abstract class TelnetEvent extends EventObject {

    protected TelnetEvent(Object source) {
        super(source);
    }

    abstract void accept(TelnetListener listener);
}
