/*
 * Holds the requested service name as a String, built either from a raw name or from a
 * ServiceType, and dispatches to SshMsgServiceRequest$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_SERVICE_REQUEST.
 */
public class SshMsgServiceRequest extends Message<SshMsgServiceRequest$Handler> {

    public final String serviceName;

    public SshMsgServiceRequest(String serviceName) {
        Preconditions.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Delegates to the String constructor with serviceType.name; if serviceType is null, that
     * field access throws NullPointerException before the null check runs.
     */
    public SshMsgServiceRequest(ServiceType serviceType) {
        this(serviceType.name);
    }

    @Override
    public Class handlerClass() {
        return SshMsgServiceRequest$Handler.class;
    }

    @Override
    public void accept(SshMsgServiceRequest$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + serviceName + '}';
    }
}
