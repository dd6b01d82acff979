/*
 * Marshals the older form of the group exchange request, whose body is only the single uint32 n,
 * with no min or max values.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgKexDhGexRequestOldCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The body is this one value; any bytes after it stay in the stream for the caller.
        int n = Uint32Codec.readValue(in);
        return new SshMsgKexDhGexRequestOld(n);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhGexRequestOld msg = (SshMsgKexDhGexRequestOld) message;
        Uint32Codec.writeValue(msg.n, out);
    }

}
