/*
 * Carries a channel-close message for one recipient channel and routes it by double dispatch.
 * handlerClass names the handler type, and accept passes this message and the connection on to
 * that handler's handle. toString prefixes the channel number with a label decoded at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

public class SshMsgChannelClose extends Message<SshMsgChannelClose$Handler> {

    public final int recipientChannel;
    private static final String prefix;

    static {
        // Decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each char is XORed with 61 ^ mask, with the mask cycling through seven values by index
        // mod 7; applying it again restores the input.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 50;
                    break;
                case 4:
                    mask = 117;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 59;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (61 ^ mask));
        }
        prefix = new String(chars).intern();
    }

    /**
     * Any int is accepted as the channel number, including negatives, with no range check.
     */
    public SshMsgChannelClose(int recipientChannel) {
        this.recipientChannel = recipientChannel;
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelClose$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelClose$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return prefix +
            recipientChannel +
            '}';
    }

}
