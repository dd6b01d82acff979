/*
 * Carries a single int packet sequence number with no validation and hands itself to
 * SshMsgUnimplemented$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_UNIMPLEMENTED.
 */
public class SshMsgUnimplemented extends Message<SshMsgUnimplemented$Handler> {

    public final int packetSequenceNumber;

    public SshMsgUnimplemented(int packetSequenceNumber) {
        this.packetSequenceNumber = packetSequenceNumber;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUnimplemented$Handler.class;
    }

    @Override
    public void accept(SshMsgUnimplemented$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The number prints in signed int form, so a value with the top bit set, such as
        // 0x80000000, appears as -2147483648.
        return getClass().getSimpleName() + '{' + packetSequenceNumber + '}';
    }
}
