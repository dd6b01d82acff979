/*
 * Encodes the keyboard-interactive info request: a UTF-8 name, a UTF-8 instruction, a US-ASCII
 * language tag, a uint32 prompt count, and then that many pairs of a UTF-8 prompt and an echo
 * flag. read rebuilds the prompt list in wire order; write emits the fields in the same order as
 * read.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;


public class SshMsgUserAuthInfoRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        String name = StringCodec.readUtf8Value(in);
        String instruction = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        // The count is read as an int; at zero or below, the loop does not run and the prompt list
        // stays empty.
        int count = Uint32Codec.readValue(in);
        List<UserAuthInfoRequestPrompt> prompts = new ArrayList<UserAuthInfoRequestPrompt>();
        for (int i = 0; i < count; i++) {
            String prompt = StringCodec.readUtf8Value(in);
            // Each prompt is read before its echo flag, matching the pairs that write emits.
            prompts.add(new UserAuthInfoRequestPrompt(prompt, BooleanCodec.readBoolean(in)));
        }
        return new SshMsgUserAuthInfoRequest(name, instruction, languageTag, prompts);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthInfoRequest msg = (SshMsgUserAuthInfoRequest) message;
        StringCodec.writeUtf8Value(msg.name, out);
        StringCodec.writeUtf8Value(msg.instruction, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
        // The count written comes from the list size, so it always matches the number of pairs
        // written after it.
        Uint32Codec.writeValue(msg.prompts.size(), out);
        for (UserAuthInfoRequestPrompt prompt : msg.prompts) {
            StringCodec.writeUtf8Value(prompt.prompt, out);
            BooleanCodec.writeBoolean(prompt.echo, out);
        }
    }
}
