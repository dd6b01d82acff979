/*
 * Abstract base holding the username and service name that every request subclass shares, while
 * each subclass supplies the handler type H and its own accept and toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.Preconditions;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_REQUEST; each method is a subclass.
 */
public abstract class SshMsgUserAuthRequest<H extends Message$HandlerBase> extends Message<H> {

    public final String username;
    public final String serviceName;

    /**
     * The constructor is protected, so only subclasses and this package can call it; both strings
     * go through Preconditions.checkNotNull before they are stored.
     */
    protected SshMsgUserAuthRequest(String username, String serviceName) {
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }
}
