/*
 * Encodes the env channel-request payload as two UTF-8 strings, variable name then value, and
 * rebuilds the message from them plus the header values passed in.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestEnvCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        // The name must be read before the value, because write emits them in that order.
        String name = StringCodec.readUtf8Value(inputStream);
        String value = StringCodec.readUtf8Value(inputStream);
        return new SshMsgChannelRequestEnv(recipientChannel, wantReply, name, value);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestEnv env = (SshMsgChannelRequestEnv) request;
        StringCodec.writeUtf8Value(env.name, outputStream);
        StringCodec.writeUtf8Value(env.value, outputStream);
    }
}
