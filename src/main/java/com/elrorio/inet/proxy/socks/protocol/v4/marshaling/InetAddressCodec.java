/*
 * Static helpers that move an IPv4 address over a stream as its four raw bytes.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class InetAddressCodec {
    public static void writeValue(Inet4Address address, OutputStream output) throws IOException {
        // getAddress on an Inet4Address returns four bytes in network byte order.
        output.write(address.getAddress());
    }

    public static Inet4Address readValue(InputStream input) throws IOException {
        // Four bytes are always read, and getByAddress returns an Inet4Address for a four-byte
        // array, so the cast holds.
        byte[] bytes = StreamUtils.readFully(new byte[4], input);
        return (Inet4Address)Inet4Address.getByAddress(bytes);
    }

    private InetAddressCodec() {
    }
}
