/*
 * Converts the window-change channel-request payload, four uint32 terminal dimensions, between the
 * stream and the message object.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestWindowChangeCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        // Read order is character width, row height, pixel width, pixel height, matching write.
        // Because all four fields share one encoding, a swap here would not raise an error but
        // would exchange the values.
        int terminalCharactersWidth = Uint32Codec.readValue(inputStream);
        int terminalRowsHeight = Uint32Codec.readValue(inputStream);
        int terminalPixelsWidth = Uint32Codec.readValue(inputStream);
        int terminalPixelsHeight = Uint32Codec.readValue(inputStream);
        // The header's wantReply is not given to the constructor, so it is lost on read.
        return new SshMsgChannelRequestWindowChange(recipientChannel, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestWindowChange windowChange = (SshMsgChannelRequestWindowChange) request;
        Uint32Codec.writeValue(windowChange.terminalCharactersWidth, outputStream);
        Uint32Codec.writeValue(windowChange.terminalRowsHeight, outputStream);
        Uint32Codec.writeValue(windowChange.terminalPixelsWidth, outputStream);
        Uint32Codec.writeValue(windowChange.terminalPixelsHeight, outputStream);
    }
}
