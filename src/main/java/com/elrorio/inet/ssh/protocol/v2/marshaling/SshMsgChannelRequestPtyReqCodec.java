/*
 * Reads and writes the pty-req channel-request payload: a US-ASCII terminal type, four uint32
 * terminal dimensions, and a terminal-modes block handled by TerminalModesCodec. read and write
 * walk the fields in the same fixed order, and that order must stay identical for a message to
 * round-trip.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshMsgChannelRequestPtyReqCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException {
        // TERM is the value that write emits from terminalEnvironmentVariable; it is read as
        // US-ASCII, not UTF-8.
        String TERM = StringCodec.readUsAsciiValue(inputStream);
        // Dimensions run character width, row height, pixel width, pixel height. All four share
        // one encoding, so swapping a pair would not fail but would silently exchange the values.
        int terminalCharactersWidth = Uint32Codec.readValue(inputStream);
        int terminalRowsHeight = Uint32Codec.readValue(inputStream);
        int terminalPixelsWidth = Uint32Codec.readValue(inputStream);
        int terminalPixelsHeight = Uint32Codec.readValue(inputStream);
        // The modes come last and are passed on as an untyped List.
        List terminalModes = TerminalModesCodec.readValue(inputStream);
        return new SshMsgChannelRequestPtyReq(recipientChannel, wantReply, TERM, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight, terminalModes);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException {
        SshMsgChannelRequestPtyReq ptyReq = (SshMsgChannelRequestPtyReq) request;
        StringCodec.writeUsAsciiValue(ptyReq.terminalEnvironmentVariable, outputStream);
        Uint32Codec.writeValue(ptyReq.terminalCharactersWidth, outputStream);
        Uint32Codec.writeValue(ptyReq.terminalRowsHeight, outputStream);
        Uint32Codec.writeValue(ptyReq.terminalPixelsWidth, outputStream);
        Uint32Codec.writeValue(ptyReq.terminalPixelsHeight, outputStream);
        TerminalModesCodec.writeValue(ptyReq.terminalModes, outputStream);
    }
}
