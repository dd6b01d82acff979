package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes the body of a channel close message as one uint32, the recipient channel
 * number.
 */
public class SshMsgChannelCloseCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        return new SshMsgChannelClose(recipientChannel);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // The cast throws ClassCastException when handed any other message type.
        Uint32Codec.writeValue(((SshMsgChannelClose) message).recipientChannel, stream);
    }
}
