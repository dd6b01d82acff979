/*
 * Checked exception with no message, thrown when the server refuses an authentication attempt.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.util.Tagged;

@Tagged
public class ClientAuthentication$InvalidCredentialsException extends Exception {

    public ClientAuthentication$InvalidCredentialsException() {
    }
}
