/*
 * Models the SSH channel extended-data message (type 95 in RFC 4254), which carries a recipient
 * channel number, a data type code and a byte payload. readFrom reads them in that order as
 * uint32, uint32 and length-prefixed string, and writeTo writes them in the same order after the
 * superclass part. The accept overloads pass the message to a per-channel handler or to the
 * connection-level handler along with the channel number. toString shows the channel and the type
 * code but not the payload.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelExtendedData extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 95;
    /**
     * RFC 4254 gives code 1 to standard error output; readFrom takes any uint32 code, not only
     * this one.
     */
    public static final int SSH_EXTENDED_DATA_STDERR = 1;
    private final long recipientChannel;
    /**
     * Kind of extended data, stored as a uint32 in a long between the channel number and the
     * payload on the wire.
     */
    private final long dataTypeCode;
    /**
     * Kept as the same array the caller passed, with no copy, and returned as is by getData.
     */
    private final byte[] data;
    private static String[] strings;

    static {
        // Three entries: toString writes index 2 first, then index 0 before the channel and index
        // 1 before the type code.
        strings = new String[]{decode(""), decode(""), decode("")};
    }

    // Removes the repeating five-value XOR mask from a stored string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 68;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public SshMsgChannelExtendedData(long recipientChannel, long dataTypeCode, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        dispatcher.onSshMsgChannelExtendedData(this);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public byte[] getData() {
        return data;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public static SshMsgChannelExtendedData readFrom(InputStream inputStream) throws IOException {
        Checks.notNull(inputStream);

        long recipientChannel = SshUint32.readLongFrom(inputStream);
        // Field order here must match writeTo: channel, then type code, then payload.
        long dataTypeCode = SshUint32.readLongFrom(inputStream);
        byte[] data = SshString.readByteArrayFrom(inputStream);
        return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode, data);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[2]);
        stringBuffer.append(new StringBuffer(strings[0]).append(recipientChannel).toString());
        // For channel 3 with code 1 the text is entry 2, entry 0, 3, entry 1, then 1.
        stringBuffer.append(new StringBuffer(strings[1]).append(dataTypeCode).toString());
        return stringBuffer.toString();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshUint32.writeLongTo(recipientChannel, outputStream);
        SshUint32.writeLongTo(dataTypeCode, outputStream);
        // The payload goes last as a length-prefixed string, so a reader needs no other length to
        // find its end.
        SshString.writeByteArrayTo(data, outputStream);
    }
}
