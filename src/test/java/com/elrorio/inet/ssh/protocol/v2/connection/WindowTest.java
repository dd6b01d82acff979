package com.elrorio.inet.ssh.protocol.v2.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WindowTest {

    /** The reader thread grows the remote window while the writer thread uses it up. */
    @Test
    void concurrentIncreaseAndDecreaseLoseNoUpdate() throws Exception {
        Window window = new Window(10_000_000L);
        Thread reader = new Thread(() -> {
            for (int i = 0; i < 1_000_000; i++) {
                window.increase(1);
            }
        });
        reader.start();
        for (int i = 0; i < 1_000_000; i++) {
            window.decrease(1);
        }
        reader.join();
        assertEquals(10_000_000L, window.size());
    }
}
