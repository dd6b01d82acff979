package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_NEWKEYS.
 *
 * <pre>
 * The sender of this packet MUST then start using the negotiated
 * new keys with the new algorithms immediately after sending this packet.
 * The recipient MUST start using the new keys immediately after receiving
 * this message.  All data sent after this message MUST use the new
 * keys.
 *
 * The following table lists important message numbers:
 *
 *      ...
 *      21-29     Key exchange methods (generic)
 *
 *           This range of packets is used for key exchange.  The exact
 *           meaning depends on the key exchange method.
 * </pre>
 */
public class SshMsgNewKeys extends Message<SshMsgNewKeys$Handler> {

    private static final String DESCRIPTION;

    // decodes the text returned by toString()
    static {
        char[] chars = "".toCharArray();
        int key = 34;
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        DESCRIPTION = new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return SshMsgNewKeys$Handler.class;
    }

    @Override
    public void accept(SshMsgNewKeys$Handler handler,  WritableMessageConnection<Message> msgConn) {
        handler.handle(this, msgConn);
    }

    @Override
    public String toString() {
        return DESCRIPTION;
    }
}
