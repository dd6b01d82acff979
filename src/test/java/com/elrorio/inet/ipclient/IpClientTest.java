/*
 * Expects building an IpClient to fail with exactly the refusal text that d supplies, and expects
 * the text of connection parameters to leave out the proxy password.
 */
package com.elrorio.inet.ipclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.d;
import org.junit.jupiter.api.Test;

class IpClientTest {

    @Test
    void theLicenceCheckRefusesEveryClient() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new IpClient("127.0.0.1", 7, 1000));
        assertEquals(new d().b(), refused.getMessage());
    }

    @Test
    void parametersTextHoldsNoProxyPassword() {
        ConnectionParameters parameters = new ConnectionParameters("127.0.0.1", 7, 1000, "127.0.0.1", 1081, "user", "s3cr3t", null);
        // Only the absence of the password is checked; the rest of the toString text is not
        // asserted.
        assertFalse(parameters.toString().contains("s3cr3t"));
    }
}
