package com.elrorio.inet.ssh;

/**
 * One character received over an {@link Ssh} connection.
 */
public class SshDataReceivedEvent extends SshEvent {

    private final char data;

    public SshDataReceivedEvent(Ssh source, char data) {
        super(source);
        this.data = data;
    }

    public char getData() {
        return data;
    }

    @Override
    public void accept(SshListener l) {
        l.dataReceived(this);
    }
}
