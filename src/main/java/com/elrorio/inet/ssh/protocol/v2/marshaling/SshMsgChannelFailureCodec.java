/*
 * Encodes and decodes a channel-failure body, which is a single uint32 recipient channel written
 * and read in the same way.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int recipientChannel = Uint32Codec.readValue(input);
        return new SshMsgChannelFailure(recipientChannel);
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // A message of any other type fails here with ClassCastException before anything is
        // written.
        SshMsgChannelFailure msg = (SshMsgChannelFailure) message;
        Uint32Codec.writeValue(msg.recipientChannel, output);
    }
}
