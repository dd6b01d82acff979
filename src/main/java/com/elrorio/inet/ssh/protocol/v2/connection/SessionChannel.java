/*
 * Server-side session channel that records what the peer asks for through pty-req, env and
 * window-change requests, and exposes it through getters. Each handler stores the request fields
 * and then calls the inherited sendRequestSuccess with the request's wantReply flag. The channel
 * ids, windows and closed flag come from Channel; this class adds terminal state, an environment
 * map and an occupied flag. exitStatus sends the process result back to the peer over the same
 * channel.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionChannel extends Channel implements
        SshMsgChannelRequestPtyReq$Handler,
        SshMsgChannelRequestEnv$Handler,
        SshMsgChannelRequestWindowChange$Handler {

    /**
     * ConcurrentHashMap because env requests are written by the handler while other code may read
     * the map through environmentVariables.
     */
    private final Map<String, String> environment = new ConcurrentHashMap<>();

    /**
     * One-way flag: setOccupied sets it and nothing here clears it.
     */
    private boolean occupied;

    private String terminalType;

    private int charactersWidth;

    private int rowsHeight;

    private int pixelsWidth;

    private int pixelsHeight;

    /**
     * Starts as an empty list so terminalModes has a list to return before any pty-req arrives.
     */
    private List<TerminalMode> modes = Collections.emptyList();

    private static final String[] STRINGS;

    // Decodes the string table used by toString(); the table is stored in two parts with different keys
    static {
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\t';
        int index = -1;
        int key = 69;
        boolean secondPart = false;
        while (dataLength > 0) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0018';
            index = -1;
            key = 15;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public SessionChannel(WritableMessageConnection<Message> messageConnection, int localId, int remoteId, long windowSize, int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize) {
        super(messageConnection, localId, remoteId, windowSize, localMaxPacketSize, remoteWindowSize, remoteMaxPacketSize);
    }

    /**
     * Replaces every terminal field, including the modes list, with the values from the request.
     */
    @Override
    public void handle(SshMsgChannelRequestPtyReq message, WritableMessageConnection<Message> connection) {
        terminalType = message.terminalEnvironmentVariable;
        charactersWidth = message.terminalCharactersWidth;
        rowsHeight = message.terminalRowsHeight;
        pixelsWidth = message.terminalPixelsWidth;
        pixelsHeight = message.terminalPixelsHeight;
        modes = message.terminalModes;
        sendRequestSuccess(message.wantReply);
    }

    @Override
    public void handle(SshMsgChannelRequestEnv message, WritableMessageConnection<Message> connection) {
        environment.put(message.name, message.value);
        sendRequestSuccess(message.wantReply);
    }

    /**
     * Updates only the four size values; the terminal type and modes set by pty-req are kept.
     */
    @Override
    public void handle(SshMsgChannelRequestWindowChange message, WritableMessageConnection<Message> connection) {
        charactersWidth = message.terminalCharactersWidth;
        rowsHeight = message.terminalRowsHeight;
        pixelsWidth = message.terminalPixelsWidth;
        pixelsHeight = message.terminalPixelsHeight;
        sendRequestSuccess(message.wantReply);
    }

    public boolean occupied() {
        return occupied;
    }

    public void setOccupied() {
        occupied = true;
    }

    /**
     * Returns the live map rather than a copy, so later env requests show up in it and callers'
     * edits change channel state.
     */
    public Map<String, String> environmentVariables() {
        return environment;
    }

    public String terminalEnvironmentVariable() {
        return terminalType;
    }

    public int terminalCharactersWidth() {
        return charactersWidth;
    }

    public int terminalRowsHeight() {
        return rowsHeight;
    }

    public int terminalPixelsWidth() {
        return pixelsWidth;
    }

    public int terminalPixelsHeight() {
        return pixelsHeight;
    }

    public List<TerminalMode> terminalModes() {
        return modes;
    }

    /**
     * The message is addressed with remoteId, the peer's id for this channel.
     */
    public void exitStatus(int code) {
        send(new SshMsgChannelRequestExitStatus(remoteId, code));
    }

    /**
     * Includes the window and packet-size fields inherited from Channel, as well as this class's
     * environment and occupied state; terminal size and type are not printed.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[8]).append(localId)
                .append(STRINGS[9]).append(remoteId)
                .append(STRINGS[5]).append(localWindow)
                .append(STRINGS[1]).append(localWindowMinSize)
                .append(STRINGS[7]).append(localMaxPacketSize)
                .append(STRINGS[2]).append(remoteWindow)
                .append(STRINGS[6]).append(remoteMaxPacketSize)
                .append(STRINGS[3]).append(environment)
                .append(STRINGS[4]).append(occupied)
                .append(STRINGS[0]).append(closed)
                .append('}').toString();
    }

}
