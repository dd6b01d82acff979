/*
 * Handles a session channel open, whose body has no fields beyond the common header. read simply
 * builds the message from the header values the caller has already parsed.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenSessionCodec implements SshMsgChannelOpenCodec$TypeCodec {

    @Override
    public SshMsgChannelOpen read(InputStream input, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException {
        return new SshMsgChannelOpenSession(senderChannel, initialWindowSize, maxPacketSize);
    }

    /**
     * Writes nothing, because the caller writes the whole header and a session open has no tail.
     * Any bytes added here would be read as part of the next field by a peer.
     */
    @Override
    public void write(SshMsgChannelOpen message, OutputStream output) throws IOException {
    }
}
