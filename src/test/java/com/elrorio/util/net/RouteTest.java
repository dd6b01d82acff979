package com.elrorio.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.Time;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

class RouteTest {

    private final TransportAddress address = new TransportAddress("127.0.0.1", 22);

    @Test
    void addressesOfOneHostAndPortAreEqual() {
        assertEquals(address, new TransportAddress(InetAddress.getLoopbackAddress(), 22));
        assertNotEquals(address, new TransportAddress("127.0.0.1", 23));
        assertEquals(new InetSocketAddress("127.0.0.1", 22), address.asSocketAddress());
    }

    @Test
    void routeTakesItsTimeoutInMillisAndRefusesANegativeOne() {
        Route route = new Route(address, Time.millis(1500));
        assertEquals(1500, route.getTimeout());
        assertEquals(route, new Route(route));
        assertThrows(IllegalArgumentException.class, () -> new Route(address, -1));
        assertThrows(IllegalArgumentException.class, () -> route.setTimeout(-1));
        assertThrows(NullPointerException.class, () -> new Route(null, 0));
    }
}
