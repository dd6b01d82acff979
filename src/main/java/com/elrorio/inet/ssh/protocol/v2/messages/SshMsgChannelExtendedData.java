/*
 * Immutable extended-data message that carries a channel number, a raw data type code and a range
 * of a byte array. accept passes the message to its handler interface together with the connection
 * for replies.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_CHANNEL_EXTENDED_DATA: a range of a data array.
 */
public class SshMsgChannelExtendedData extends Message<SshMsgChannelExtendedData$Handler> {

    public final int recipientChannel;
    /**
     * Kept as a raw int, so codes outside DataType can be carried.
     */
    public final int dataTypeCode;
    /**
     * The array is stored, not copied, so later changes to it show through this message.
     */
    public final byte[] data;
    public final int offset;
    public final int length;

    public SshMsgChannelExtendedData(int recipientChannel, int dataTypeCode, byte[] data, int offset, int length) {
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        Preconditions.checkNotNull(data);
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Covers the whole array. A null array throws NullPointerException at data.length before the
     * null check is reached.
     */
    public SshMsgChannelExtendedData(int recipientChannel, int dataTypeCode, byte[] data) {
        this(recipientChannel, dataTypeCode, data, 0, data.length);
    }

    /**
     * The enum is reduced to its code; SSH_EXTENDED_DATA_STDERR gives 1.
     */
    public SshMsgChannelExtendedData(int recipientChannel, DataType dataType, byte[] data, int offset, int length) {
        this(recipientChannel, dataType.code, data, offset, length);
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelExtendedData$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelExtendedData$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The data bytes are left out. Only channel, type code and range are shown.
        return getClass().getSimpleName() + '{' + recipientChannel + ", " + dataTypeCode + ", " + offset + ", " + length + '}';
    }
}
