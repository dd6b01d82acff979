/*
 * Handles the type-specific tail of a break channel request, which is a single uint32 break
 * length. SshMsgChannelRequestCodec has already parsed the recipient channel and want-reply flag
 * and passes them into read.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestBreakCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream input, int recipientChannel, boolean wantReply) throws IOException {
        int breakLengthMillis = Uint32Codec.readValue(input);
        return new SshMsgChannelRequestBreak(recipientChannel, wantReply, breakLengthMillis);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream output) throws IOException {
        // Only the break length is written, and the calling codec handles the request header. A
        // message that is not a break request fails here with ClassCastException.
        Uint32Codec.writeValue(((SshMsgChannelRequestBreak) message).breakLengthMillis, output);
    }

}
