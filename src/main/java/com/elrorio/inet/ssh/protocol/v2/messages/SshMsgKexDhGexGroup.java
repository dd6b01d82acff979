/*
 * Key-exchange message carrying the group values p and g as BigIntegers. Both are null-checked but
 * not otherwise validated. accept forwards the message and the connection to
 * SshMsgKexDhGexGroup$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.math.BigInteger;

/**
 * This class corresponds to an SSH_MSG_KEX_DH_GEX_GROUP.
 */
public class SshMsgKexDhGexGroup extends Message<SshMsgKexDhGexGroup$Handler> {

    public final BigInteger p;
    public final BigInteger g;

    public SshMsgKexDhGexGroup(BigInteger p, BigInteger g) {
        Preconditions.checkNotNull(p);
        this.p = p;
        Preconditions.checkNotNull(g);
        this.g = g;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexDhGexGroup$Handler.class;
    }

    @Override
    public void accept(SshMsgKexDhGexGroup$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // BigInteger.toString prints full decimal values. Example: p = 23 and g = 5 give
        // SshMsgKexDhGexGroup{23, 5}.
        return getClass().getSimpleName() + '{' + p + ", " + g + '}';
    }
}
