/*
 * Carries an arbitrary method name and its raw byte array beside the inherited fields, and
 * dispatches to SshMsgUserAuthRequestUnknown$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_USERAUTH_REQUEST of a method without codec, with its raw method data.
 */
public class SshMsgUserAuthRequestUnknown extends SshMsgUserAuthRequest<SshMsgUserAuthRequestUnknown$Handler> {

    public final String method;
    public final byte[] data;

    public SshMsgUserAuthRequestUnknown(String username, String serviceName, String method, byte[] data) {
        super(username, serviceName);
        Preconditions.checkNotNull(method);
        this.method = method;
        Preconditions.checkNotNull(data);
        // The array is stored by reference, so later writes the caller makes to it change this
        // message's data.
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthRequestUnknown$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestUnknown$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Only the array length is printed, so 16 bytes of data end the string with ", 16}".
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + ", " + method + ", " + data.length + '}';
    }
}
