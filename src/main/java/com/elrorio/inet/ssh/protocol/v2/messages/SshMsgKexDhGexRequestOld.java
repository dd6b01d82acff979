/*
 * Holds a single int n without any validation, routes itself to SshMsgKexDhGexRequestOld$Handler
 * through accept, and prints as its simple class name with n in braces.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_KEX_DH_GEX_REQUEST_OLD.
 */
public class SshMsgKexDhGexRequestOld extends Message<SshMsgKexDhGexRequestOld$Handler> {

    public final int n;

    public SshMsgKexDhGexRequestOld(int n) {
        this.n = n;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexDhGexRequestOld$Handler.class;
    }

    @Override
    public void accept(SshMsgKexDhGexRequestOld$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For n = 2048 this yields SshMsgKexDhGexRequestOld{2048}; the char '{' is appended as
        // text because the left operand is already a String.
        return getClass().getSimpleName() + '{' + n + '}';
    }
}
