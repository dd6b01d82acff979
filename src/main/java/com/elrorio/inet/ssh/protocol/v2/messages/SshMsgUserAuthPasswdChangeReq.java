/*
 * Carries a prompt string and a language tag, each passed through Preconditions.checkNotNull
 * before it is stored, and forwards itself to SshMsgUserAuthPasswdChangeReq$Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_PASSWD_CHANGEREQ.
 */
public class SshMsgUserAuthPasswdChangeReq extends Message<SshMsgUserAuthPasswdChangeReq$Handler> {

    public final String prompt;
    public final String languageTag;

    public SshMsgUserAuthPasswdChangeReq(String prompt, String languageTag) {
        Preconditions.checkNotNull(prompt);
        this.prompt = prompt;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthPasswdChangeReq$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthPasswdChangeReq$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For prompt "Password expired" and tag "en", the result is
        // SshMsgUserAuthPasswdChangeReq{Password expired, en}; the strings are not quoted.
        return getClass().getSimpleName() + '{' + prompt + ", " + languageTag + '}';
    }
}
