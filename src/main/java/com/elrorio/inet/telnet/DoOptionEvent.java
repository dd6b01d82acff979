package com.elrorio.inet.telnet;

/**
 * The server sent DO for the option that is the event's source.
 */
public class DoOptionEvent extends TelnetEvent {

    public DoOptionEvent(TelnetOption source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.doOption(this);
    }
}
