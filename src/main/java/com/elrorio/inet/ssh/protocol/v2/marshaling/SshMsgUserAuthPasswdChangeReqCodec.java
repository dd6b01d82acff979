/*
 * Reads and writes the body of a password-change request as two length-prefixed strings in a fixed
 * order: the prompt as UTF-8, then the language tag as US-ASCII.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class SshMsgUserAuthPasswdChangeReqCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        String prompt = StringCodec.readUtf8Value(in);
        // The tag must be read after the prompt and in the same order write uses. Only the charset
        // differs between the two calls.
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgUserAuthPasswdChangeReq(prompt, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthPasswdChangeReq msg = (SshMsgUserAuthPasswdChangeReq) message;
        StringCodec.writeUtf8Value(msg.prompt, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }
}
