package com.elrorio.inet.telnet;

/**
 * Text received from the server.
 */
public class TelnetDataReceivedEvent extends TelnetEvent {

    private final String data;

    public TelnetDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    void accept(TelnetListener listener) {
        listener.dataReceived(this);
    }
}
