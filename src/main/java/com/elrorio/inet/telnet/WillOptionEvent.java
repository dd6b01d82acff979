package com.elrorio.inet.telnet;

/**
 * The server sent WILL for the option that is the event's source.
 */
public class WillOptionEvent extends TelnetEvent {

    public WillOptionEvent(TelnetOption source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.willOption(this);
    }
}
