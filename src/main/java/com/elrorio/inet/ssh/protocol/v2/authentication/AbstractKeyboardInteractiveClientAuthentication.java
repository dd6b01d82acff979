package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

import java.util.Collections;
import java.util.List;

public abstract class AbstractKeyboardInteractiveClientAuthentication extends AbstractClientAuthentication {

    protected static final String LANGUAGE_TAG;

    protected final String username;

    protected AbstractKeyboardInteractiveClientAuthentication(MessageCodec$Factory codecFactory, String username) {
        super(codecFactory);
        Preconditions.checkNotNull(username);
        this.username = username;
    }

    public void applyTo(TransportConnection connection, String service)
    throws Exception {
        init(connection); Message[] messages = getMessages();
        sendRequest(connection, service);
        do {
            Message message = receive(connection);
            try {
                if (!(message instanceof SshMsgUserAuthInfoRequest)) {
                    assertSuccess(message);
                } else {
                    handle((SshMsgUserAuthInfoRequest)message, connection);
                    if (messages != null)
                        continue;
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            break;
        } while (true);
    }

    protected void init(TransportConnection connection) {
        super.init(connection);
        codecFactory.update(connection.session().messageCodec);
    }

    protected void sendRequest(TransportConnection connection, String service)
    throws Exception {
        connection.write(new SshMsgUserAuthRequestKeyboardInteractive(username, service, strings[1], Collections.emptyList()));
    }

    protected void handle(SshMsgUserAuthInfoRequest messageUserauthInfoRequest, TransportConnection connection)
    throws Exception {
        connection.write(new SshMsgUserAuthInfoResponse(responsesFor(messageUserauthInfoRequest.name, messageUserauthInfoRequest.instruction, messageUserauthInfoRequest.prompts)));
    }

    protected abstract List<String> responsesFor(String name, String instruction, List<UserAuthInfoRequestPrompt> prompts)
    throws Exception;

    private static Exception unwrap(Exception e) {
        return e;
    }

    private static final String[] strings;

    // Decodes the class's string constants and sets LANGUAGE_TAG from them.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0002';
        int[] keys = {51, 120, 45, 20, 126, 27, 127};
        int index = -1;
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (5 ^ keys[j % 7]));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            break;
        }
        strings = decoded;
        LANGUAGE_TAG = strings[0];
    }
}
