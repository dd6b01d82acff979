/*
 * Models the SSH channel close message (type 97 in RFC 4254), whose only field is the recipient
 * channel number. readFrom rebuilds an instance from the bytes after the type, and writeTo emits
 * the superclass part and then that number. The two accept overloads hand the message either to a
 * per-channel handler or to a connection-level handler that also receives the channel number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelClose extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 97;
    /**
     * SSH uint32 kept in a long, so channel numbers above 2147483647 stay positive.
     */
    private final long recipientChannel;
    private static String[] strings;

    static {
        // Filled once at class load; toString reads index 0 and index 1, so both entries must
        // exist.
        strings = new String[]{decode(""), decode("")};
    }

    // Removes the repeating five-value XOR mask from a stored string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // The interned copy is returned, so equal decoded texts share one instance.
        return new String(chars).intern();
    }

    public SshMsgChannelClose(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    @Override
    public void accept(ChannelMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        dispatcher.onSshMsgChannelClose(this);
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Checks.notNull(dispatcher);
        // Every channel message in this package uses this same connection-level callback and
        // passes its channel number as a separate argument.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public static SshMsgChannelClose readFrom(InputStream inputStream) throws IOException {
        Checks.notNull(inputStream);

        // No type value is read here, so the stream must already sit just past it, at the channel
        // field.
        long recipientChannel = SshUint32.readLongFrom(inputStream);
        return new SshMsgChannelClose(recipientChannel);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[0]);
        stringBuffer.append(new StringBuffer(strings[1]).append(recipientChannel).toString());
        return stringBuffer.toString();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // Superclass output comes first, then the four-byte channel number, the single field
        // readFrom expects.
        super.writeTo(outputStream);
        SshUint32.writeLongTo(recipientChannel, outputStream);
    }
}
