/*
 * Fallback global request that stores the request name and its undecoded payload bytes, both
 * null-checked. The reply flag is kept by SshMsgGlobalRequest. accept dispatches the message to
 * SshMsgGlobalRequestUnknown$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_GLOBAL_REQUEST without codec, with its raw request data.
 */
public class SshMsgGlobalRequestUnknown extends SshMsgGlobalRequest<SshMsgGlobalRequestUnknown$Handler> {

    public final String requestName;
    public final byte[] data;

    public SshMsgGlobalRequestUnknown(String requestName, boolean wantReply, byte[] data) {
        super(wantReply);
        Preconditions.checkNotNull(requestName);
        this.requestName = requestName;
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return SshMsgGlobalRequestUnknown$Handler.class;
    }

    @Override
    public void accept(SshMsgGlobalRequestUnknown$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The payload shows only as its length. Example: name x-test, wantReply true and 4 bytes
        // print SshMsgGlobalRequestUnknown{x-test, true, 4}.
        return getClass().getSimpleName() + '{' + requestName + ", " + wantReply + ", " + data.length + '}';
    }
}
