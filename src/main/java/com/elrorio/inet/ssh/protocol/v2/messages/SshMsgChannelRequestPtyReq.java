/*
 * Describes a pseudo-terminal: a terminal type string, character and pixel dimensions, and a list
 * of TerminalMode entries. The string and the list are null-checked; the four sizes are stored
 * with no range check. accept passes the message and the connection to
 * SshMsgChannelRequestPtyReq$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.List;

/**
 * An SSH_MSG_CHANNEL_REQUEST for a pseudo-terminal.
 */
public class SshMsgChannelRequestPtyReq extends SshMsgChannelRequest<SshMsgChannelRequestPtyReq$Handler> {

    public final String terminalEnvironmentVariable;
    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;
    /**
     * This holds the same list object the caller passed in. An empty list is accepted.
     */
    public final List<TerminalMode> terminalModes;

    public SshMsgChannelRequestPtyReq(int recipientChannel, boolean wantReply, String terminalEnvironmentVariable, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight, List<TerminalMode> terminalModes) {
        super(recipientChannel, wantReply);
        Preconditions.checkNotNull(terminalEnvironmentVariable);
        this.terminalEnvironmentVariable = terminalEnvironmentVariable;
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
        Preconditions.checkNotNull(terminalModes);
        this.terminalModes = terminalModes;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestPtyReq$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestPtyReq$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The modes print through the list's own toString. Example: channel 0, true, xterm, 80 by
        // 24 characters, 0 by 0 pixels and an empty ArrayList print SshMsgChannelRequestPtyReq{0,
        // true, xterm, 80, 24, 0, 0, []}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + wantReply + ", " + terminalEnvironmentVariable + ", " + terminalCharactersWidth + ", " + terminalRowsHeight + ", " + terminalPixelsWidth + ", " + terminalPixelsHeight + ", " + terminalModes + '}';
    }
}
