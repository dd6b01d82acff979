/*
 * Decodes and encodes the body of a keyboard-interactive user-authentication reply: a uint32 count
 * followed by that many UTF-8 strings. read builds an SshMsgUserAuthInfoResponse from that body,
 * and write emits the same layout from one.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;


public class SshMsgUserAuthInfoResponseCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The count gives the number of strings that follow. A count of zero gives an empty list
        // and consumes no more bytes.
        int count = Uint32Codec.readValue(in);
        List<String> responses = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            responses.add(StringCodec.readUtf8Value(in));
        }
        return new SshMsgUserAuthInfoResponse(responses);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other Message subtype. The count is taken
        // from the list size, so it always matches the number of strings written.
        SshMsgUserAuthInfoResponse msg = (SshMsgUserAuthInfoResponse) message;
        Uint32Codec.writeValue(msg.responses.size(), out);
        for (String response : msg.responses) {
            StringCodec.writeUtf8Value(response, out);
        }
    }
}
