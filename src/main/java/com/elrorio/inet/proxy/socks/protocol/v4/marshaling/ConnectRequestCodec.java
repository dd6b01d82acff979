/*
 * Encodes and decodes the body of a SOCKS4 connect request, which comes after the version and
 * command bytes. The body is a two-byte port, four IPv4 address bytes and an ASCII user id: the
 * same layout as a bind request, but read into a ConnectRequest.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.nio.charset.StandardCharsets;

public class ConnectRequestCodec
implements Codec<Message> {
    @Override
    public Message read(InputStream input) throws IOException {
        // The mask maps the port onto 0 to 65535.
        int port = ShortFormat.readShort(input) & 0xFFFF;
        Inet4Address ip = InetAddressCodec.readValue(input);
        String userId = StringCodec.readValue(StandardCharsets.US_ASCII, input);
        return new ConnectRequest(port, ip, userId);
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // Any other message type throws ClassCastException before anything is written.
        ConnectRequest request = (ConnectRequest)message;
        ShortFormat.writeShort((short)request.port, output);
        InetAddressCodec.writeValue(request.ip, output);
        // The user id is written through StringCodec in US-ASCII, matching the charset used by
        // read.
        StringCodec.writeValue(request.userId, StandardCharsets.US_ASCII, output);
    }
}
