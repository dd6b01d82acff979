/*
 * Encodes and decodes the body of an SSH disconnect message as three fields in fixed order: a
 * uint32 reason code, a UTF-8 description string and a US-ASCII language tag string. Read and
 * write keep the same order, so a message written here reads back with the same fields.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDisconnectCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int reasonCode = Uint32Codec.readValue(in);
        String description = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgDisconnect(reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other message type, so this codec must be
        // registered only for SshMsgDisconnect.
        SshMsgDisconnect msg = (SshMsgDisconnect) message;
        Uint32Codec.writeValue(msg.reasonCode, out);
        StringCodec.writeUtf8Value(msg.description, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }

}
