/*
 * Checks transport addresses, subnets and routes. Addresses are equal when host and port match,
 * however the host was given. A subnet covers the whole range set by its prefix length. A route
 * takes its timeout in milliseconds and refuses negative timeouts and a null address.
 */
package com.elrorio.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.Time;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

class RouteTest {

    /**
     * A shared loopback address on port 22 that the tests compare against and build routes from.
     */
    private final TransportAddress address = new TransportAddress("127.0.0.1", 22);

    @Test
    void addressesOfOneHostAndPortAreEqual() throws Exception {
        // A dotted string and the loopback InetAddress compare equal, so equality goes by the
        // address and not by how it was written.
        assertEquals(address, new TransportAddress(InetAddress.getLoopbackAddress(), 22));
        assertNotEquals(address, new TransportAddress("127.0.0.1", 23));
        assertEquals(new InetSocketAddress("127.0.0.1", 22), address.asSocketAddress());
        // One address is built from a socket address with a host name and the other from a
        // looked-up InetAddress. They must agree on both equals and hashCode.
        TransportAddress named = new TransportAddress(new InetSocketAddress("localhost", 22));
        TransportAddress numeric = new TransportAddress(InetAddress.getByName("localhost"), 22);
        assertEquals(named, numeric);
        assertEquals(named.hashCode(), numeric.hashCode());
    }

    @Test
    void subnetRunsFromTheMaskedNetworkToItsBroadcastAddress() throws Exception {
        Subnet subnet = Subnet.parse("172.17.1.1/16");
        assertTrue(subnet.contains(InetAddress.getByName("172.17.0.5")));
        assertTrue(subnet.contains(InetAddress.getByName("172.17.255.255")));
        assertFalse(subnet.contains(InetAddress.getByName("172.18.0.0")));
    }

    @Test
    void routeTakesItsTimeoutInMillisAndRefusesANegativeOne() {
        // Time.millis(1500) is read back as 1500 by getTimeout.
        Route route = new Route(address, Time.millis(1500));
        assertEquals(1500, route.getTimeout());
        assertEquals(route, new Route(route));
        // The constructor and the setter refuse a negative timeout in the same way, and a null
        // address throws NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> new Route(address, -1));
        assertThrows(IllegalArgumentException.class, () -> route.setTimeout(-1));
        assertThrows(NullPointerException.class, () -> new Route(null, 0));
    }
}
