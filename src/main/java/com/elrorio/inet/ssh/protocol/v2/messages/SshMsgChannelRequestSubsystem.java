/*
 * Holds a channel request naming a subsystem. The constructor null-checks the name but accepts any
 * string, including an empty one. accept hands the message and its connection to
 * SshMsgChannelRequestSubsystem$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that starts a subsystem.
 */
public class SshMsgChannelRequestSubsystem extends SshMsgChannelRequest<SshMsgChannelRequestSubsystem$Handler> {

    public final String subsystemName;

    public SshMsgChannelRequestSubsystem(int recipientChannel, boolean wantReply, String subsystemName) {
        super(recipientChannel, wantReply);
        Preconditions.checkNotNull(subsystemName);
        this.subsystemName = subsystemName;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestSubsystem$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestSubsystem$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: channel 0, wantReply true and subsystem sftp print
        // SshMsgChannelRequestSubsystem{0, true, sftp}.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + wantReply + ", " + subsystemName + '}';
    }
}
