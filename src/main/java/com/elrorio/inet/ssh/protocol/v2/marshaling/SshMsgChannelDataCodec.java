package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes a channel data message body: the recipient channel as a uint32, then the
 * payload as a length-prefixed string.
 */
public class SshMsgChannelDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(stream);
        byte[] data = StringCodec.readValue(stream);

        return new SshMsgChannelData(recipientChannel, data);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgChannelData data = (SshMsgChannelData) message;

        Uint32Codec.writeValue(data.recipientChannel, stream);
        // Only the slice starting at offset and running for length bytes is written, so a message
        // can point into part of a larger array without copying.
        StringCodec.writeValue(data.data, data.offset, data.length, stream);
    }
}
