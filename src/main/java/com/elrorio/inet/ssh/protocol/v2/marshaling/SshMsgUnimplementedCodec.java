/*
 * Encodes the unimplemented message as one uint32 carrying packetSequenceNumber. read wraps the
 * decoded int in a new SshMsgUnimplemented. write casts its argument, so any other message type
 * throws ClassCastException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class SshMsgUnimplementedCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        return new SshMsgUnimplemented(Uint32Codec.readValue(in));
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        Uint32Codec.writeValue(((SshMsgUnimplemented) message).packetSequenceNumber, out);
    }
}
