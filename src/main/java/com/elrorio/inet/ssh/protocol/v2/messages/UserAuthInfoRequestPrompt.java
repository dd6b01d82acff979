package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.Preconditions;

/**
 * One prompt of an {@link SshMsgUserAuthInfoRequest}: its text and whether the response is echoed.
 */
public class UserAuthInfoRequestPrompt {

    public final String prompt;
    public final boolean echo;

    public UserAuthInfoRequestPrompt(String prompt, boolean echo) {
        Preconditions.checkNotNull(prompt);
        this.prompt = prompt;
        this.echo = echo;
    }

    @Override
    public String toString() {
        return prompt + ", " + echo;
    }
}
