package com.elrorio.inet.telnet;

/**
 * The connection is open.
 */
public class TelnetConnectedEvent extends TelnetEvent {

    public TelnetConnectedEvent(Telnet source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.connected(this);
    }
}
