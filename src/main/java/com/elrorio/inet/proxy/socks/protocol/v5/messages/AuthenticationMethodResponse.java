/*
 * The authentication method code the SOCKS 5 server chose.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

public class AuthenticationMethodResponse extends Message {

    public final int method;

    public AuthenticationMethodResponse(int method) {
        this.method = method;
    }
}
