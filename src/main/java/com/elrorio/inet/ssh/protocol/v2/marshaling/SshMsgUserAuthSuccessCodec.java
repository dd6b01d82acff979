/*
 * Codec for the authentication-success message, which has no body: read returns a new message
 * without consuming any bytes, and write emits nothing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthSuccessCodec implements Codec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {
        return new SshMsgUserAuthSuccess();
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
    }

}
