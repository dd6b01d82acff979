/*
 * Holds a channel request carrying a command string. The constructor null-checks the command but
 * does not examine its content. accept dispatches the message to SshMsgChannelRequestExec$Handler
 * with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that executes a command.
 */
public class SshMsgChannelRequestExec extends SshMsgChannelRequest<SshMsgChannelRequestExec$Handler> {

    public final String command;

    public SshMsgChannelRequestExec(int recipientChannel, boolean wantReply, String command) {
        super(recipientChannel, wantReply);
        Preconditions.checkNotNull(command);
        this.command = command;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestExec$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestExec$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: channel 1, wantReply true and command ls -l print SshMsgChannelRequestExec{1,
        // true, ls -l}. The command is printed unescaped.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + wantReply + ", " + command + '}';
    }
}
