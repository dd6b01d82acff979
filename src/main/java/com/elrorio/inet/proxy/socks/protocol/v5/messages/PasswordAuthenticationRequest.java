/*
 * Immutable RFC 1929 credentials; each string must fit in 255 UTF-8 bytes when written.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

public class PasswordAuthenticationRequest extends Message {

    public final String username;
    public final String password;

    public PasswordAuthenticationRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
