/*
 * Gives the two supported SOCKS 5 authentication methods their wire codes, 0 and 2.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * Authentication method codes (RFC 1928).
 */
public enum AuthenticationMethodType {
    NONE(0),
    PASSWORD(2);

    public final int code;

    AuthenticationMethodType(int code) {
        this.code = code;
    }
}
