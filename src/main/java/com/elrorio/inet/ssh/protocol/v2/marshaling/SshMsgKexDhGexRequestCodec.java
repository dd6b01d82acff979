/*
 * Marshals the group exchange request as three uint32 values in the wire order min, n, max, and
 * write emits them in that same order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgKexDhGexRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // No ordering check is made between min, n and max; the message receives the three values
        // exactly as they were read.
        int min = Uint32Codec.readValue(in);
        int n = Uint32Codec.readValue(in);
        int max = Uint32Codec.readValue(in);
        return new SshMsgKexDhGexRequest(min, n, max);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhGexRequest msg = (SshMsgKexDhGexRequest) message;
        Uint32Codec.writeValue(msg.min, out);
        Uint32Codec.writeValue(msg.n, out);
        Uint32Codec.writeValue(msg.max, out);
    }

}
