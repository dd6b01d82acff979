/*
 * Holds a channel open whose type has no dedicated class. The type string and the bytes that
 * follow it are kept undecoded, and the window and packet sizes go to SshMsgChannelOpen. accept
 * dispatches the message to SshMsgChannelOpenUnknown$Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_CHANNEL_OPEN of a channel type without codec, with its raw type data.
 */
public class SshMsgChannelOpenUnknown extends SshMsgChannelOpen<SshMsgChannelOpenUnknown$Handler> {

    public final String channelType;
    /**
     * These are the type-specific bytes, kept undecoded; toString prints only their length.
     */
    public final byte[] data;

    public SshMsgChannelOpenUnknown(String channelType, int senderChannel, long initialWindowSize, int maxPacketSize, byte[] data) {
        super(senderChannel, initialWindowSize, maxPacketSize);
        Preconditions.checkNotNull(channelType);
        this.channelType = channelType;
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelOpenUnknown$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelOpenUnknown$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Example: type x11, sender 5, window 2097152, packet 32768 and 16 data bytes print
        // SshMsgChannelOpenUnknown{x11, 5, 2097152, 32768, 16}.
        return getClass().getSimpleName() + '{' + channelType + ", " + senderChannel + ", " + initialWindowSize + ", " + maxPacketSize + ", " + data.length + '}';
    }
}
