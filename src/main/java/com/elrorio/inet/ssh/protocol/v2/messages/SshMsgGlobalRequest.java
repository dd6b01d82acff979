package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;

/**
 * This class corresponds to an SSH_MSG_GLOBAL_REQUEST; each request name is a subclass.
 */
public abstract class SshMsgGlobalRequest<H extends Message$HandlerBase> extends Message<H> {

    public final boolean wantReply;

    protected SshMsgGlobalRequest(boolean wantReply) {
        this.wantReply = wantReply;
    }
}
