/*
 * Converts the exit-status channel-request payload, a single uint32 status, to and from its
 * message object.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExitStatusCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        int exitStatus = Uint32Codec.readValue(inputStream);
        // wantReply is not passed on, so the decoded message does not carry the flag read from the
        // header. On write, the header flag comes from the message's own wantReply field.
        return new SshMsgChannelRequestExitStatus(recipientChannel, exitStatus);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestExitStatus exitStatus = (SshMsgChannelRequestExitStatus) request;
        Uint32Codec.writeValue(exitStatus.exitStatus, outputStream);
    }
}
