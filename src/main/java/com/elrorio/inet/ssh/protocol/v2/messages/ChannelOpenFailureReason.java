package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * The reason code of an {@link SshMsgChannelOpenFailure} (RFC 4250, 4.3).
 */
public enum ChannelOpenFailureReason {
    SSH_OPEN_UNKNOWN_CHANNEL_TYPE(3);

    public final int code;

    ChannelOpenFailureReason(int code) {
        this.code = code;
    }
}
