/*
 * Models the SSH channel data message (type 94 in RFC 4254), which carries a recipient channel
 * number and an opaque byte payload. readFrom decodes the uint32 channel and then the
 * length-prefixed payload, and writeTo emits the superclass part followed by those two fields in
 * the same order. The accept overloads route the message to a per-channel handler or to a
 * connection-level handler along with its channel number. toString shows the channel number but
 * not the payload.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelData extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 94;
    private final long recipientChannel;
    /**
     * Stored and returned as the same array with no copy, so changes the caller makes after
     * construction show up in getData and in writeTo output.
     */
    private final byte[] data;
    private static String[] strings;

    static {
        // toString reads both entries, index 1 before index 0.
        strings = new String[]{decode(""), decode("")};
    }

    // Removes the repeating five-value XOR mask from a stored string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 61;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public SshMsgChannelData(long recipientChannel, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        dispatcher.onSshMsgChannelData(this);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public byte[] getData() {
        return data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public static SshMsgChannelData readFrom(InputStream inputStream) throws IOException {
        Checks.notNull(inputStream);

        long channelId = SshUint32.readLongFrom(inputStream);
        // An SSH string on the wire is a uint32 length followed by that many bytes.
        byte[] data = SshString.readByteArrayFrom(inputStream);
        return new SshMsgChannelData(channelId, data);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[1]);
        // Only the channel number follows the table text, written in decimal; the payload bytes
        // never appear.
        stringBuffer.append(new StringBuffer(strings[0]).append(recipientChannel).toString());
        return stringBuffer.toString();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshUint32.writeLongTo(recipientChannel, outputStream);
        // The payload must follow the channel number, because readFrom reads the channel first and
        // the payload second.
        SshString.writeByteArrayTo(data, outputStream);
    }
}
