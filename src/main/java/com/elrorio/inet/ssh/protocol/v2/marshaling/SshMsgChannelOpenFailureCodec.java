/*
 * Encodes and decodes a channel-open failure body: recipient channel, reason code, a description
 * string and a language tag. write emits the fields in the same order and with the same string
 * encodings that read uses.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int recipientChannel = Uint32Codec.readValue(input);
        int reasonCode = Uint32Codec.readValue(input);
        // The description is decoded as UTF-8, while the language tag is US-ASCII. write uses the
        // matching encodings, so swapping either call would break round-trips of non-ASCII
        // descriptions.
        String description = StringCodec.readUtf8Value(input);
        String languageTag = StringCodec.readUsAsciiValue(input);

        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description, languageTag);
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        SshMsgChannelOpenFailure msg = (SshMsgChannelOpenFailure) message;
        Uint32Codec.writeValue(msg.recipientChannel, output);
        Uint32Codec.writeValue(msg.reasonCode, output);
        StringCodec.writeUtf8Value(msg.description, output);
        StringCodec.writeUsAsciiValue(msg.languageTag, output);
    }
}
