package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * Status codes of a username/password authentication response (RFC 1929).
 */
public enum PasswordAuthenticationStatus {
    SUCCESS(0);

    public final int code;

    PasswordAuthenticationStatus(int code) {
        this.code = code;
    }
}
