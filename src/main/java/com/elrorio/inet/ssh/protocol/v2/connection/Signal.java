package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.Preconditions;

/**
 * A signal that {@link SessionChannelConnection#signal(Signal)} delivers, by its signal name (RFC 4254, 6.9).
 */
public class Signal {

    public final String code;

    public Signal(String code) {
        Preconditions.checkNotNull(code);
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
