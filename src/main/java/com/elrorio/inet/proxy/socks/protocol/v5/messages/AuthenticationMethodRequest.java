/*
 * SOCKS 5 greeting that lists the authentication methods a client offers, as raw codes.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

public class AuthenticationMethodRequest extends Message {

    public final int[] methods;

    public AuthenticationMethodRequest(int[] methods) {
        this.methods = methods;
    }

    /**
     * Copies each type's code in order: NONE, PASSWORD gives {0, 2}.
     */
    public AuthenticationMethodRequest(AuthenticationMethodType... types) {
        this(new int[types.length]);
        for (int i = 0; i < types.length; i++) {
            methods[i] = types[i].code;
        }
    }
}
