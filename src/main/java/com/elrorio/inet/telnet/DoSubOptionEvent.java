package com.elrorio.inet.telnet;

/**
 * The server sent a subnegotiation for the option that is the event's source.
 */
public class DoSubOptionEvent extends TelnetEvent {

    public DoSubOptionEvent(TelnetOption source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.doSubOption(this);
    }
}
