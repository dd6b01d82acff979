/*
 * Encodes the SOCKS 5 reply to a command as a CommandResponse, field by field in wire order,
 * checking the version byte when reading.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A command response: version, reply code, a reserved byte, bound address and port (RFC 1928).
 */
public class CommandResponseCodec extends BaseCodec {

    @Override
    public Message read(InputStream is) throws IOException {
        assertVersionSupported(ByteCodec.readByte(is) & 0xFF);
        // Masked to 0-255 so that a reply byte such as 0xFF reads as 255, not -1.
        int status = ByteCodec.readByte(is) & 0xFF;
        // Reserved byte, skipped.
        ByteCodec.readByte(is);
        InetAddress boundAddress = InetAddressCodec.readValue(is);
        // The port is two bytes; masking with 0xFFFF turns a negative short back into the unsigned
        // port, for example -1 into 65535.
        int port = ShortFormat.readShort(is) & 0xFFFF;
        return new CommandResponse(status, boundAddress, port);
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        CommandResponse response = (CommandResponse) message;
        ByteCodec.writeByte((byte) VERSION, os);
        ByteCodec.writeByte((byte) response.status, os);
        ByteCodec.writeByte((byte) 0, os);
        InetAddressCodec.writeValue(response.boundAddress, os);
        // Ports above 32767 become negative shorts but keep their low 16 bits, and those bits are
        // what goes on the wire.
        ShortFormat.writeShort((short) response.port, os);
    }
}
