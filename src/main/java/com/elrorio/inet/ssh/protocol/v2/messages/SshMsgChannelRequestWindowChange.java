/*
 * Holds a terminal's new size in characters, rows and pixels. The four ints are stored with no
 * range check. accept forwards the message and the connection to
 * SshMsgChannelRequestWindowChange$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that tells the terminal's new size; it wants no reply.
 */
public class SshMsgChannelRequestWindowChange extends SshMsgChannelRequest<SshMsgChannelRequestWindowChange$Handler> {

    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;

    public SshMsgChannelRequestWindowChange(int recipientChannel, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight) {
        // The reply flag is fixed at false; the constructor has no parameter for it.
        super(recipientChannel, false);
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestWindowChange$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestWindowChange$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // wantReply is not printed. Example: channel 0 resized to 120 columns, 40 rows and 0 by 0
        // pixels prints SshMsgChannelRequestWindowChange{0, 120, 40, 0, 0}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + terminalCharactersWidth + ", " + terminalRowsHeight + ", " + terminalPixelsWidth + ", " + terminalPixelsHeight + '}';
    }
}
