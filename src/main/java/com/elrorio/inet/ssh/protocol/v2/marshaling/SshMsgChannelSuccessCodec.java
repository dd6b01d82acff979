/*
 * Reads and writes the channel-success message, whose whole body is the uint32 recipient channel.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelSuccessCodec implements Codec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(inputStream);
        return new SshMsgChannelSuccess(recipientChannel);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        // A message of any other type passed to write fails on this cast with ClassCastException.
        SshMsgChannelSuccess success = (SshMsgChannelSuccess) message;
        Uint32Codec.writeValue(success.recipientChannel, outputStream);
    }
}
