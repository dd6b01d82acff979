/*
 * Shared client-side authentication logic: it stores SSH user-auth banners, reads server replies
 * while handling banners along the way, and turns the final reply into a normal return or an
 * exception. Subclasses call init before an attempt to clear the stored banner, then receive to
 * get the next non-intermediate reply, then assertSuccess on that reply. A static messages array,
 * shared by every instance, changes how receive and assertSuccess behave when it is null.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

public abstract class AbstractClientAuthentication implements ClientAuthentication, SshMsgUserAuthBanner$Handler {

    protected final MessageCodec$Factory codecFactory;

    protected String banner;
    protected String bannerLanguageTag;

    public AbstractClientAuthentication(MessageCodec$Factory codecFactory) {
        Preconditions.checkNotNull(codecFactory);
        this.codecFactory = codecFactory;
    }

    /**
     * Reached through accept when receive meets a banner; a later banner overwrites an earlier
     * one.
     */
    public void handle(SshMsgUserAuthBanner messageUserauthBanner, WritableMessageConnection<Message> connection) {
        this.banner = messageUserauthBanner.message;
        this.bannerLanguageTag = messageUserauthBanner.languageTag;
    }

    public String banner() {
        return banner;
    }

    public String bannerLanguageTag() {
        return bannerLanguageTag;
    }

    public String toString() {
        return (new StringBuilder()).append(strings[0]).append(banner).append('\'').append(strings[1]).append(bannerLanguageTag).append('\'').append('}').toString();
    }

    protected void init(TransportConnection connection) {
        // Clears the banner state so a reused instance does not report a banner from an earlier
        // attempt.
        banner = null; bannerLanguageTag = null;
    }

    protected Message receive(TransportConnection connection)
            throws Exception {
        Message[] messages = getMessages();
        while (true) {
            Message request = connection.read();
            // Intermediate messages, such as banners, are handled here and reading goes on, so
            // callers only see replies they must act on.
            if (intermediateMessage(request)) {
                request.accept(this, connection);
                continue;
            }
            // With the default non-null messages array, the first non-intermediate message is
            // returned; when the array is null, every message is dispatched to this object and
            // reading continues.
            if (request != null) {
                if (messages != null) {
                    return request;
                }
                request.accept(this, connection);
            }
        }
    }

    protected boolean intermediateMessage(Message message) {
        // True when this object implements the message's handler interface; a banner's handler is
        // SshMsgUserAuthBanner$Handler, which this class implements, so banners count as
        // intermediate.
        return message.handlerClass().isAssignableFrom(getClass());
    }

    protected void assertSuccess(Message message)
            throws ClientAuthentication$PartialSuccessException, ClientAuthentication$InvalidCredentialsException {
        boolean success;
        Message[] messages = getMessages();
        if (messages == null) {
            success = message instanceof SshMsgUserAuthSuccess;
        } else {
            // With the default array, a success reply returns quietly, a failure with
            // partialSuccess raises PartialSuccessException, and any other reply raises
            // InvalidCredentialsException.
            if (message instanceof SshMsgUserAuthSuccess) {
                return;
            }
            success = message instanceof SshMsgUserAuthFailure;
        }
        if (success) {
            SshMsgUserAuthFailure messageUserauthFailure = (SshMsgUserAuthFailure) message;
            if (messageUserauthFailure.partialSuccess) {
                throw unwrap(new ClientAuthentication$PartialSuccessException());
            }
        }
        throw new ClientAuthentication$InvalidCredentialsException();
    }

    public static void setMessages(Message messages[]) {
        AbstractClientAuthentication.messages = messages;
    }

    public static Message[] getMessages() {
        return messages;
    }

    private static ClientAuthentication$PartialSuccessException unwrap(ClientAuthentication$PartialSuccessException e) {
        return e;
    }

    /**
     * Three nulls by default; only whether the array itself is null is tested, and setMessages
     * changes that for all instances at once.
     */
    private static Message messages[] = {
            null, null, null
    };

    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '&';
        int[] keys = {8, 27, 6, 53, 19, 51, 42};
        int index = -1;
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (65 ^ keys[j % 7]));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
