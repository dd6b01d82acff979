/*
 * Handles the type-specific tail of a direct-tcpip channel open: target host and port, then
 * originator address and port. The addresses are US-ASCII strings and the ports are uint32 values.
 * SshMsgChannelOpenCodec has already read the common header and passes those values into read.
 * read combines them with the four tail fields into one message.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenDirectTcpIpCodec implements SshMsgChannelOpenCodec$TypeCodec {

    @Override
    public SshMsgChannelOpen read(InputStream input, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException {
        String host = StringCodec.readUsAsciiValue(input);
        // Each port is carried as the int value that was read, with no range check here.
        int port = Uint32Codec.readValue(input);
        String originatorAddress = StringCodec.readUsAsciiValue(input);
        int originatorPort = Uint32Codec.readValue(input);

        return new SshMsgChannelOpenDirectTcpIp(
                senderChannel, initialWindowSize, maxPacketSize,
                host, port, originatorAddress, originatorPort
        );
    }

    @Override
    public void write(SshMsgChannelOpen message, OutputStream output) throws IOException {
        // The header is not written here because the calling codec writes it first. The field
        // order must mirror read: host, port, originator address, originator port.
        SshMsgChannelOpenDirectTcpIp msg = (SshMsgChannelOpenDirectTcpIp) message;
        StringCodec.writeUsAsciiValue(msg.host, output);
        Uint32Codec.writeValue(msg.port, output);
        StringCodec.writeUsAsciiValue(msg.originatorAddress, output);
        Uint32Codec.writeValue(msg.originatorPort, output);
    }
}
