package com.elrorio.inet.ipclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.d;
import org.junit.jupiter.api.Test;

class IpClientTest {

    @Test
    void theLicenceCheckRefusesEveryClient() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new IpClient("127.0.0.1", 7, 1000));
        assertEquals(new d().b(), refused.getMessage());
    }
}
