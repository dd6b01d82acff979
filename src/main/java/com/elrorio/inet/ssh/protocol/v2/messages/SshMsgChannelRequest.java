package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_REQUEST; each request type is a subclass.
 */
public abstract class SshMsgChannelRequest<H extends Message$HandlerBase> extends Message<H> {

    public final int recipientChannel;
    public final boolean wantReply;

    protected SshMsgChannelRequest(int recipientChannel, boolean wantReply) {
        this.recipientChannel = recipientChannel;
        this.wantReply = wantReply;
    }
}
