/*
 * Encodes the fields of a SOCKS 5 CONNECT request that follow the command header: the destination
 * address with its type byte, then the two-byte port. The header itself is written and read by
 * CommandRequestCodec, which delegates here for the code this codec is registered under.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class ConnectRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream is) throws IOException {
        InetAddress destinationAddress = InetAddressCodec.readValue(is);
        // Masked so that ports 32768-65535 do not come out negative.
        int port = ShortFormat.readShort(is) & 0xFFFF;
        return new ConnectRequest(destinationAddress, port);
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        ConnectRequest request = (ConnectRequest) message;
        InetAddressCodec.writeValue(request.destinationAddress, os);
        ShortFormat.writeShort((short) request.port, os);
    }
}
