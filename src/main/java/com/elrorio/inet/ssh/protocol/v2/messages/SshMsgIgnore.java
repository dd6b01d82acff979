/*
 * Holds an arbitrary byte payload, null-checked in the constructor. accept dispatches the message
 * to SshMsgIgnore$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_IGNORE.
 */
public class SshMsgIgnore extends Message<SshMsgIgnore$Handler> {

    public final byte[] data;

    public SshMsgIgnore(byte[] data) {
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return SshMsgIgnore$Handler.class;
    }

    @Override
    public void accept(SshMsgIgnore$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The payload length is printed, not its bytes. Example: 8 bytes give SshMsgIgnore{8}.
        return getClass().getSimpleName() + '{' + data.length + '}';
    }
}
