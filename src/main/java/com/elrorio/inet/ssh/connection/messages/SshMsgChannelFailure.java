/*
 * Models the SSH channel failure message (type 100 in RFC 4254), the negative reply to a channel
 * request; its only field is the recipient channel number. readFrom reads that number as a uint32,
 * and writeTo writes it after the superclass part. The accept overloads hand the message to a
 * per-channel failure handler or to the connection-level handler with the channel number attached.
 * toString joins two table strings built at class load with the number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelFailure extends Message implements ConnectionDispatchable, ChannelDispatchable {

    /**
     * Message number passed to the superclass; 100 is SSH_MSG_CHANNEL_FAILURE in RFC 4254.
     */
    public static final int TYPE = 100;
    /**
     * Channel number on the receiving side, kept in a long so the full uint32 range fits.
     */
    private final long recipientChannel;
    private static String[] strings;

    static {
        strings = new String[]{decode(""), decode("")};
    }

    // Removes the repeating five-value XOR mask from a stored string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 91;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public SshMsgChannelFailure(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        dispatcher.onSshMsgChannelFailure(this);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        // The connection-level callback is the same one used by every channel message in this
        // package.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public static SshMsgChannelFailure readFrom(InputStream inputStream) throws IOException {
        Checks.notNull(inputStream);

        // Only the channel field is consumed, so the caller must already have read past the type.
        long recipientChannel = SshUint32.readLongFrom(inputStream);
        return new SshMsgChannelFailure(recipientChannel);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[0]);
        // The channel number is appended in decimal after the second table entry.
        stringBuffer.append(new StringBuffer(strings[1]).append(recipientChannel).toString());
        return stringBuffer.toString();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // Single field written after the superclass part, matching what readFrom reads back.
        SshUint32.writeLongTo(recipientChannel, outputStream);
    }
}
