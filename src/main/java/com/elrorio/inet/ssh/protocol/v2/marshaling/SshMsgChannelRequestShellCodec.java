/*
 * Builds shell channel requests, which carry nothing beyond the common header, so read consumes no
 * bytes and write emits none.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestShellCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        return new SshMsgChannelRequestShell(recipientChannel, wantReply);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException { }
}
