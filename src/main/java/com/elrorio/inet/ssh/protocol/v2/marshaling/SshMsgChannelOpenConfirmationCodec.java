/*
 * Encodes and decodes a channel-open confirmation body. The body has four uint32 fields in fixed
 * order: recipient channel, sender channel, initial window size and maximum packet size. write
 * emits them in the same order read consumes them, and nothing follows them.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenConfirmationCodec implements Codec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int recipientChannel = Uint32Codec.readValue(input);
        int senderChannel = Uint32Codec.readValue(input);
        // Only the window size goes through readLongValue into a long. The other three fields stay
        // int.
        long initialWindowSize = Uint32Codec.readLongValue(input);
        int maxPacketSize = Uint32Codec.readValue(input);

        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize);
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // Any other message type fails here with ClassCastException before any field is written.
        SshMsgChannelOpenConfirmation msg = (SshMsgChannelOpenConfirmation) message;
        Uint32Codec.writeValue(msg.recipientChannel, output);
        Uint32Codec.writeValue(msg.senderChannel, output);
        Uint32Codec.writeValue(msg.initialWindowSize, output);
        Uint32Codec.writeValue(msg.maxPacketSize, output);
    }
}
