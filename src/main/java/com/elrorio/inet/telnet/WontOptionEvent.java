package com.elrorio.inet.telnet;

/**
 * The server sent WONT for the option that is the event's source.
 */
public class WontOptionEvent extends TelnetEvent {

    public WontOptionEvent(TelnetOption source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.wontOption(this);
    }
}
