package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * One encoded terminal mode of an {@link SshMsgChannelRequestPtyReq}: an opcode and its uint32 argument (RFC 4254, 8).
 */
public class TerminalMode {

    public final int opcode;
    public final int value;

    public TerminalMode(int opcode, int value) {
        this.opcode = opcode;
        this.value = value;
    }

    @Override
    public String toString() {
        return opcode + "=" + value;
    }
}
