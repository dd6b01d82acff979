/*
 * Holds a message code and its raw payload, and dispatches like the other messages: handlerClass
 * names the handler type, and accept calls its handle.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * A message whose code has no codec: its code and the payload that follows the code.
 */
public class UnknownMessage extends Message<UnknownMessage$Handler> {

    public final int messageCode;
    public final byte[] data;

    public UnknownMessage(int messageCode, byte[] data) {
        this.messageCode = messageCode;
        // A null payload is rejected here, so toString and handlers can read data.length without a
        // null check; the array is stored as given, not copied.
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return UnknownMessage$Handler.class;
    }

    @Override
    public void accept(UnknownMessage$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + messageCode + ", " + data.length + '}';
    }
}
