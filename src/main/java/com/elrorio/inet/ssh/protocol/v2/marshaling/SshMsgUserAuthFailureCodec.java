/*
 * Encodes the authentication-failure message as a US-ASCII name list of authentications, followed
 * by the partialSuccess boolean. read builds an SshMsgUserAuthFailure from those two values in the
 * same order that write emits them.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class SshMsgUserAuthFailureCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        return new SshMsgUserAuthFailure(NameListCodec.readUsAsciiValue(in), BooleanCodec.readBoolean(in));
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthFailure msg = (SshMsgUserAuthFailure) message;
        NameListCodec.writeUsAsciiValue(msg.authentications, out);
        BooleanCodec.writeBoolean(msg.partialSuccess, out);
    }
}
