/*
 * Holds name, instruction and language-tag strings and a list of UserAuthInfoRequestPrompt
 * entries, all passed through Preconditions.checkNotNull, and dispatches itself to
 * SshMsgUserAuthInfoRequest$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.List;

/**
 * This class corresponds to an SSH_MSG_USERAUTH_INFO_REQUEST.
 */
public class SshMsgUserAuthInfoRequest extends Message<SshMsgUserAuthInfoRequest$Handler> {

    public final String name;
    public final String instruction;
    public final String languageTag;
    /**
     * The caller's list is kept without a copy; this class puts no limit on its size and accepts
     * an empty list.
     */
    public final List<UserAuthInfoRequestPrompt> prompts;

    public SshMsgUserAuthInfoRequest(String name, String instruction, String languageTag, List<UserAuthInfoRequestPrompt> prompts) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(instruction);
        this.instruction = instruction;
        Preconditions.checkNotNull(languageTag);
        this.languageTag = languageTag;
        Preconditions.checkNotNull(prompts);
        this.prompts = prompts;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthInfoRequest$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthInfoRequest$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // Each prompt contributes its own toString inside the printed list, so the output grows
        // with the number of prompts.
        return getClass().getSimpleName() + '{' + name + ", " + instruction + ", " + languageTag + ", " + prompts + '}';
    }
}
