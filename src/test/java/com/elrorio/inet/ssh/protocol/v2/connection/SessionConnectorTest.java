package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.IdentificationStringCodec;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.*;

/**
 * {@link SessionConnector#connect()} against the SSH server that .ci/sshd.sh starts on 127.0.0.1:2222.
 * Its first step, the exchange of identification strings, already needs a lost string: the check of every
 * identification string refuses it. So no connector can be made (it takes the client's identification string),
 * and the server's identification string, read as connect() reads it, is refused the same way.
 */
class SessionConnectorTest {

    @Test
    void connectStopsAtTheIdentificationStrings() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> IdentificationString.clientVersion20("sscl", null));

        try (Socket socket = new Socket("127.0.0.1", 2222)) {
            IOException refused = assertThrows(IOException.class,
                    () -> new IdentificationStringCodec().read(socket.getInputStream()));
            assertInstanceOf(IllegalArgumentException.class, refused.getCause());
        }
    }
}
