/*
 * Handles the signal channel request, whose payload is a single UTF-8 signal name.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestSignalCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        String signalName = StringCodec.readUtf8Value(inputStream);
        // The message is built without the header's wantReply, so that flag is dropped on read and
        // taken from the message object on write.
        return new SshMsgChannelRequestSignal(recipientChannel, signalName);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestSignal signal = (SshMsgChannelRequestSignal) request;
        StringCodec.writeUtf8Value(signal.signalName, outputStream);
    }
}
