/*
 * Immutable holder for three int values, min, n and max, that dispatches itself to
 * SshMsgKexDhGexRequest$Handler through accept and prints them in order.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_KEX_DH_GEX_REQUEST.
 */
public class SshMsgKexDhGexRequest extends Message<SshMsgKexDhGexRequest$Handler> {

    public final int min;
    public final int n;
    public final int max;

    /**
     * Values are stored exactly as given: no order among min, n and max is enforced, and zero or
     * negative numbers are accepted.
     */
    public SshMsgKexDhGexRequest(int min, int n, int max) {
        this.min = min;
        this.n = n;
        this.max = max;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexDhGexRequest$Handler.class;
    }

    @Override
    public void accept(SshMsgKexDhGexRequest$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For example, new SshMsgKexDhGexRequest(1024, 2048, 8192) prints
        // SshMsgKexDhGexRequest{1024, 2048, 8192}.
        return getClass().getSimpleName() + '{' + min + ", " + n + ", " + max + '}';
    }
}
