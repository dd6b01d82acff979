package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * Reply codes of a command response (RFC 1928).
 */
public enum CommandStatus {
    SUCCEEDED(0);

    public final int code;

    CommandStatus(int code) {
        this.code = code;
    }
}
