/*
 * Holds the codec entries for the user-auth failure, success and banner replies and registers all
 * of them in a MessageCodec with one call; the private constructor means it has no instances.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

public class AuthenticationMessages {
    /**
     * 51, 52 and 53 are the SSH message numbers for user-auth failure, success and banner, each
     * paired with its codec and message class.
     */
    public static final MessageCodec$Entry ENTRIES[] = {
            new MessageCodec$Entry(51, new SshMsgUserAuthFailureCodec(), SshMsgUserAuthFailure.class), new MessageCodec$Entry(52, new SshMsgUserAuthSuccessCodec(), SshMsgUserAuthSuccess.class), new MessageCodec$Entry(53, new SshMsgUserAuthBannerCodec(), SshMsgUserAuthBanner.class)
    };

    /**
     * Registers the whole ENTRIES array in one call and returns whatever codec.set returns.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    private AuthenticationMessages() {
    }
}
