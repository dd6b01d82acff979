/*
 * Handles the window-adjust message: a uint32 recipient channel followed by a uint32 byte count to
 * add to the window.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelWindowAdjustCodec implements Codec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {
        int recipientChannel = Uint32Codec.readValue(inputStream);
        // The byte count is read with readLongValue into a long, while the channel uses the int
        // reader. write passes each field to the Uint32Codec.writeValue overload for its type.
        long bytesToAdd = Uint32Codec.readLongValue(inputStream);
        return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        SshMsgChannelWindowAdjust adjust = (SshMsgChannelWindowAdjust) message;
        Uint32Codec.writeValue(adjust.recipientChannel, outputStream);
        Uint32Codec.writeValue(adjust.bytesToAdd, outputStream);
    }
}
