/*
 * Reads and writes only the type-specific tail of a channel-open message. SshMsgChannelOpenCodec
 * handles the common header and passes the values it has already read into read.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgChannelOpenCodec$TypeCodec {

    SshMsgChannelOpen read(InputStream inputStream, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException;

    void write(SshMsgChannelOpen message, OutputStream output) throws IOException;

}
