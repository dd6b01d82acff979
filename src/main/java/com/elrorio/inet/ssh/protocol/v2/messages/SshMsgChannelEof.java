/*
 * Carries a channel-EOF message for one recipient channel and routes it by double dispatch.
 * handlerClass names the handler type, and accept hands this message and the connection to that
 * handler's handle. toString prefixes the channel number with a label decoded at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

public class SshMsgChannelEof extends Message<SshMsgChannelEof$Handler> {

    public final int recipientChannel;
    private static final String prefix;

    static {
        // Decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each char is XORed with 49 ^ mask, with the mask cycling through seven values by index
        // mod 7; applying it again restores the input.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (49 ^ mask));
        }
        prefix = new String(chars).intern();
    }

    /**
     * Any int is accepted as the channel number, with no range check.
     */
    public SshMsgChannelEof(int recipientChannel) {
        this.recipientChannel = recipientChannel;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelEof$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelEof$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return prefix +
            recipientChannel +
            '}';
    }

}
