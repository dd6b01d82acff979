/*
 * Common base for channel-open requests, holding the sender channel, initial window size and
 * maximum packet size. Each subclass fixes its handler type and adds its own fields.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_OPEN; each channel type is a subclass.
 */
public abstract class SshMsgChannelOpen<H extends Message$HandlerBase> extends Message<H> {

    public final int senderChannel;
    public final long initialWindowSize;
    public final int maxPacketSize;

    /**
     * Protected, so only subclasses can create instances. The values are stored unchecked.
     */
    protected SshMsgChannelOpen(int senderChannel, long initialWindowSize, int maxPacketSize) {
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }
}
