/*
 * Reads and writes the exec channel-request payload, a single UTF-8 command string that follows
 * the common header.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExecCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        String command = StringCodec.readUtf8Value(inputStream);
        // The channel and want-reply flag come from the header that the dispatching codec has
        // already parsed.
        return new SshMsgChannelRequestExec(recipientChannel, wantReply, command);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestExec exec = (SshMsgChannelRequestExec) request;
        StringCodec.writeUtf8Value(exec.command, outputStream);
    }
}
