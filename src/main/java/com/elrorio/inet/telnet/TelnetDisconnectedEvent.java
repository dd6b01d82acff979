package com.elrorio.inet.telnet;

/**
 * The connection is closed.
 */
public class TelnetDisconnectedEvent extends TelnetEvent {

    public TelnetDisconnectedEvent(Telnet source) {
        super(source);
    }

    @Override
    void accept(TelnetListener listener) {
        listener.disconnected(this);
    }
}
