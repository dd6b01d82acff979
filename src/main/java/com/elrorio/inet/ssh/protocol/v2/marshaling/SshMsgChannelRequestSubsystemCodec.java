/*
 * Reads and writes the subsystem channel-request payload, one UTF-8 subsystem name, and combines
 * it with the recipient channel and want-reply flag parsed from the header.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestSubsystemCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        String subsystemName = StringCodec.readUtf8Value(inputStream);
        return new SshMsgChannelRequestSubsystem(recipientChannel, wantReply, subsystemName);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestSubsystem subsystem = (SshMsgChannelRequestSubsystem) request;
        // Only the name is written here; SshMsgChannelRequestCodec has already emitted the header,
        // including the request-type string.
        StringCodec.writeUtf8Value(subsystem.subsystemName, outputStream);
    }
}
