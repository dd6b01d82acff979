/*
 * Holds one environment variable as a name and value pair. Both strings go through a null check in
 * the constructor. accept hands the message to SshMsgChannelRequestEnv$Handler together with the
 * connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_REQUEST that passes an environment variable.
 */
public class SshMsgChannelRequestEnv extends SshMsgChannelRequest<SshMsgChannelRequestEnv$Handler> {

    public final String name;
    public final String value;

    public SshMsgChannelRequestEnv(int recipientChannel, boolean wantReply, String name, String value) {
        super(recipientChannel, wantReply);
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelRequestEnv$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelRequestEnv$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: channel 2, no reply, name LANG and value C print SshMsgChannelRequestEnv{2,
        // false, LANG, C}. The strings are printed unquoted and unescaped.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + wantReply + ", " + name + ", " + value + '}';
    }
}
