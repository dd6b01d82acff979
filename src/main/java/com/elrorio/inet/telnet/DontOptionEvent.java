package com.elrorio.inet.telnet;

/**
 * The server sent DONT for the option that is the event's source.
 */
public class DontOptionEvent extends TelnetEvent {

    public DontOptionEvent(TelnetOption source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.dontOption(this);
    }
}
