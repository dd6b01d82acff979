/*
 * RFC 1929 reply status, where 0 is success as PasswordAuthenticationStatus gives.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

public class PasswordAuthenticationResponse extends Message {

    public final int statusCode;

    public PasswordAuthenticationResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
