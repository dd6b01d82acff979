/*
 * Reads and writes a SOCKS 5 address field: a type byte followed by the address. writeValue emits
 * only the IPv4 or IPv6 form, taken from the raw address bytes. readValue also accepts a
 * length-prefixed domain name and resolves it.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * An address with its type byte: IPv4 (1), domain name (3) or IPv6 (4) (RFC 1928).
 */
public class InetAddressCodec {

    private static final int IPV4 = 1;
    private static final int DOMAIN_NAME = 3;
    private static final int IPV6 = 4;

    public static void writeValue(InetAddress address, OutputStream os) throws IOException {
        byte[] bytes = address.getAddress();
        // A 16-byte address is tagged IPv6; any other length is tagged IPv4.
        ByteCodec.writeByte((byte) (bytes.length == 16 ? IPV6 : IPV4), os);
        os.write(bytes);
    }

    public static InetAddress readValue(InputStream is) throws IOException {
        int type = ByteCodec.readByte(is) & 0xFF;
        if (type == DOMAIN_NAME) {
            // One length byte, 0-255, then that many bytes of the name.
            byte[] name = StreamUtils.readFully(new byte[ByteCodec.readByte(is) & 0xFF], is);
            // getByName may need a DNS lookup to resolve the name into an address.
            return InetAddress.getByName(new String(name, StandardCharsets.US_ASCII));
        }
        // Any type other than 3 or 4 is read as 4 bytes of IPv4.
        return InetAddress.getByAddress(StreamUtils.readFully(new byte[type == IPV6 ? 16 : 4], is));
    }

    private InetAddressCodec() {
    }
}
