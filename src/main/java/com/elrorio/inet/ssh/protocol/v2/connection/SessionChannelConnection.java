/*
 * Client side of a session channel: each method builds one channel request addressed to remoteId
 * and sends it. Methods that take wantReply then call the inherited processRequestResult with the
 * same flag. Window-change and signal requests take no wantReply and skip that step. Exit-status
 * messages from the peer come in through handle and are kept for exitStatus to return.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.i.connection.Connection$ConnectionException;
import com.elrorio.util.i.connection.WritableMessageConnection;
import com.elrorio.util.i.connection.ReadableMessageConnection;

import java.util.List;

public class SessionChannelConnection extends ChannelConnection implements SshMsgChannelRequestExitStatus$Handler {

    /**
     * Null until an exit-status message has been handled, so callers can tell "no status yet" from
     * a real code.
     */
    private Integer exitCode;

    public SessionChannelConnection(ReadableMessageConnection<Message> messageConnection, int localId, int remoteId, long localWindowSize, int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize, boolean client) {
        super(messageConnection, localId, remoteId, localWindowSize, localMaxPacketSize, remoteWindowSize, remoteMaxPacketSize, client);
    }

    /**
     * Parameters map in order onto the pty-req message: type, then columns and rows, then pixel
     * width and height, then modes.
     */
    public void pseudoTerminal(String type, int columns, int rows, int x, int y, List<TerminalMode> modes, boolean wantReply) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestPtyReq(remoteId, wantReply, type, columns, rows, x, y, modes));
        processRequestResult(wantReply);
    }

    public void environmentVariable(String name, String value, boolean wantReply) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestEnv(remoteId, wantReply, name, value));
        processRequestResult(wantReply);
    }

    public void shell(boolean wantReply) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestShell(remoteId, wantReply));
        processRequestResult(wantReply);
    }

    public void exec(String command, boolean wantReply) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestExec(remoteId, wantReply, command));
        processRequestResult(wantReply);
    }

    public void subsystem(String name, boolean wantReply) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestSubsystem(remoteId, wantReply, name));
        processRequestResult(wantReply);
    }

    /**
     * Sent without waiting for any result, unlike the requests that take wantReply.
     */
    public void windowChange(int columns, int rows, int x, int y) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestWindowChange(remoteId, columns, rows, x, y));
    }

    public void signal(String name) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestSignal(remoteId, name));
    }

    /**
     * Sends the enum's code string through signal(String).
     */
    public void signal(Signal signal) throws Connection$ConnectionException {
        signal(signal.code);
    }

    public void breakSignal(int time, boolean wantReply) throws Connection$ConnectionException {
        send(new SshMsgChannelRequestBreak(remoteId, wantReply, time));
        processRequestResult(wantReply);
    }

    public Integer exitStatus() {
        return exitCode;
    }

    /**
     * Overwrites any earlier code, so exitStatus returns the last status received.
     */
    @Override
    public void handle(SshMsgChannelRequestExitStatus message, WritableMessageConnection<Message> connection) {
        exitCode = message.exitStatus;
    }

}
