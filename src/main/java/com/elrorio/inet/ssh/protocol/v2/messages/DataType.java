package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * The data type code of an {@link SshMsgChannelExtendedData} (RFC 4250, 4.3).
 */
public enum DataType {
    SSH_EXTENDED_DATA_STDERR(1);

    public final int code;

    DataType(int code) {
        this.code = code;
    }
}
