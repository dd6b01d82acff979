/*
 * Represents an SSH_MSG_REQUEST_FAILURE, which carries no payload. handlerClass names the handler
 * interface to dispatch to, accept passes this message and the connection to that handler's
 * handle, and toString returns a description built once in the static initializer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_REQUEST_FAILURE.
 *
 * <pre>
 * ...
 *    SSH_MSG_REQUEST_FAILURE
 *
 * This message does not include any additional data.
 * </pre>
 */
public class SshMsgRequestFailure extends Message<SshMsgRequestFailure$Handler> {

    private static final String DESCRIPTION;

    // decodes the text returned by toString()
    static {
        char[] chars = "".toCharArray();
        int key = 59;
        // Each char is XORed with key ^ mask, where mask cycles through seven values chosen by
        // index % 7; for example, index 9 uses the case 2 mask.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        DESCRIPTION = new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return SshMsgRequestFailure$Handler.class;
    }

    @Override
    public void accept(SshMsgRequestFailure$Handler handler, WritableMessageConnection<Message> msgConn) {
        // Calls back into the handler's overload for this type, so the handler receives the
        // message already typed as SshMsgRequestFailure.
        handler.handle(this, msgConn);
    }

    @Override
    public String toString() {
        return DESCRIPTION;
    }
}
