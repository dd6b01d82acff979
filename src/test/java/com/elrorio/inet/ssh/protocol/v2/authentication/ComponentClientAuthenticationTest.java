/*
 * Checks how a server answer maps to outcomes: success returns normally, a failure flagged as
 * partial success throws PartialSuccessException, and an unflagged failure throws
 * InvalidCredentialsException. It then checks that ComponentClientAuthentication tries its methods
 * in order, moves on past either exception, and stops at the first that returns. When every method
 * fails, the exception of the last one tried is thrown.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The server's answers to an authentication request, and how {@link ComponentClientAuthentication} goes on
 * from a refusal or a partial success.
 */
class ComponentClientAuthenticationTest {

    @Test
    void answersAreSuccessPartialSuccessOrRefusal() throws Exception {
        NoneClientAuthentication authentication = NoneClientAuthentication.defaultAuthentication("user");
        authentication.assertSuccess(new SshMsgUserAuthSuccess());
        assertThrows(ClientAuthentication$PartialSuccessException.class,
                () -> authentication.assertSuccess(new SshMsgUserAuthFailure(List.of("x"), true)));
        assertThrows(ClientAuthentication$InvalidCredentialsException.class,
                () -> authentication.assertSuccess(new SshMsgUserAuthFailure(List.of("x"), false)));
    }

    @Test
    void refusalAndPartialSuccessGoOnToTheNextMethod() throws Exception {
        List<String> tried = new ArrayList<>();
        ClientAuthentication refused = (connection, service) -> {
            tried.add("refused");
            throw new ClientAuthentication$InvalidCredentialsException();
        };
        ClientAuthentication partial = (connection, service) -> {
            tried.add("partial");
            throw new ClientAuthentication$PartialSuccessException();
        };
        ClientAuthentication accepted = (connection, service) -> tried.add("accepted");

        // The fourth method never runs because the third returns; the null connection and empty
        // service are ignored by these lambdas.
        new ComponentClientAuthentication(refused, partial, accepted, refused).applyTo(null, "");
        assertEquals(List.of("refused", "partial", "accepted"), tried);

        // The two orders show that the last failure decides the exception: a trailing partial
        // success gives PartialSuccessException, a trailing refusal gives
        // InvalidCredentialsException.
        assertThrows(ClientAuthentication$PartialSuccessException.class,
                () -> new ComponentClientAuthentication(refused, partial).applyTo(null, ""));
        assertThrows(ClientAuthentication$InvalidCredentialsException.class,
                () -> new ComponentClientAuthentication(partial, refused).applyTo(null, ""));
    }
}
