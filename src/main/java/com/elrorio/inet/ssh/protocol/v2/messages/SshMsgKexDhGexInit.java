/*
 * Key-exchange message carrying one BigInteger e. The constructor null-checks it, and accept
 * dispatches the message to SshMsgKexDhGexInit$Handler with the connection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.math.BigInteger;

/**
 * This class corresponds to an SSH_MSG_KEX_DH_GEX_INIT.
 */
public class SshMsgKexDhGexInit extends Message<SshMsgKexDhGexInit$Handler> {

    public final BigInteger e;

    public SshMsgKexDhGexInit(BigInteger e) {
        Preconditions.checkNotNull(e);
        this.e = e;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexDhGexInit$Handler.class;
    }

    @Override
    public void accept(SshMsgKexDhGexInit$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // e is printed in decimal. Example: e = 6 prints SshMsgKexDhGexInit{6}.
        return getClass().getSimpleName() + '{' + e + '}';
    }
}
