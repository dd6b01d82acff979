/*
 * Builds the static tables that register connection-layer message codecs. Message number 90 maps
 * to a channel-open codec that chooses among named sub-codecs, 91 to the open-confirmation codec,
 * and 98 to a channel-request codec with its own named sub-codecs. The names come from STRINGS,
 * which the static block fills first: static initializers run in textual order, so the entry
 * tables see the filled names. init registers these entries on a given codec and hands the result
 * of codec.set on to ConnectionMessages.init, returning what that call returns.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenConfirmationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenDirectTcpIpCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenSessionCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestBreakCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestEnvCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestExecCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestExitStatusCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestPtyReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestShellCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestSignalCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestSubsystemCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestWindowChangeCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;

public class SessionConnectionMessages {

    private static final String[] STRINGS;

    static {
        // Eleven slots, one for each index 0 to 10 used by the two name tables.
        String[] strings = new String[11];
        java.util.Arrays.fill(strings, "");
        int count = unpack("", 11, 65, strings, 0);
        // Continues writing at the index returned by the first call.
        unpack("", 9, 121, strings, count);
        STRINGS = strings;
    }

    /**
     * Classes handled by the channel-open codec; registered as the class list of message 90.
     */
    public static final Class[] CHANNEL_TYPES = new Class[] {
        SshMsgChannelOpenSession.class,
        SshMsgChannelOpenDirectTcpIp.class
    };
    /**
     * Listed in the same order as REQUEST_ENTRIES; registered as the class list of message 98.
     */
    public static final Class[] REQUEST_TYPES = new Class[] {
        SshMsgChannelRequestPtyReq.class,
        SshMsgChannelRequestEnv.class,
        SshMsgChannelRequestShell.class,
        SshMsgChannelRequestExec.class,
        SshMsgChannelRequestSubsystem.class,
        SshMsgChannelRequestWindowChange.class,
        SshMsgChannelRequestSignal.class,
        SshMsgChannelRequestBreak.class,
        SshMsgChannelRequestExitStatus.class
    };


    /**
     * Each entry pairs a name from STRINGS with a sub-codec and the message class it belongs to.
     */
    public static final SshMsgChannelOpenCodec$Entry[]   CHANNEL_ENTRIES = {
        new SshMsgChannelOpenCodec$Entry(STRINGS[10], new SshMsgChannelOpenSessionCodec(), SshMsgChannelOpenSession.class),
        new SshMsgChannelOpenCodec$Entry(STRINGS[7], new SshMsgChannelOpenDirectTcpIpCodec(), SshMsgChannelOpenDirectTcpIp.class)
    };
    /**
     * The STRINGS indexes are out of order, but each of 0 to 9 appears once here or in
     * CHANNEL_ENTRIES, with 7 and 10 used by the channel entries.
     */
    public static final SshMsgChannelRequestCodec.Entry[] REQUEST_ENTRIES = {
        new SshMsgChannelRequestCodec.Entry(STRINGS[3], new SshMsgChannelRequestPtyReqCodec(), SshMsgChannelRequestPtyReq.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[5], new SshMsgChannelRequestEnvCodec(), SshMsgChannelRequestEnv.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[8], new SshMsgChannelRequestShellCodec(), SshMsgChannelRequestShell.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[4], new SshMsgChannelRequestExecCodec(), SshMsgChannelRequestExec.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[9], new SshMsgChannelRequestSubsystemCodec(), SshMsgChannelRequestSubsystem.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[6], new SshMsgChannelRequestWindowChangeCodec(), SshMsgChannelRequestWindowChange.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[1], new SshMsgChannelRequestSignalCodec(), SshMsgChannelRequestSignal.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[2], new SshMsgChannelRequestBreakCodec(), SshMsgChannelRequestBreak.class),
        new SshMsgChannelRequestCodec.Entry(STRINGS[0], new SshMsgChannelRequestExitStatusCodec(), SshMsgChannelRequestExitStatus.class)
    };
    /**
     * Numbers 90, 91 and 98 are the SSH message numbers for channel open, open confirmation and
     * channel request. Entries 90 and 98 register a class array, so one codec covers every subtype
     * listed.
     */
    public static final MessageCodec$Entry[]             ENTRIES = {
        new MessageCodec$Entry(90, new SshMsgChannelOpenCodec(CHANNEL_ENTRIES), CHANNEL_TYPES),
        new MessageCodec$Entry(91, new SshMsgChannelOpenConfirmationCodec(), SshMsgChannelOpenConfirmation.class),
        new MessageCodec$Entry(98, new SshMsgChannelRequestCodec(REQUEST_ENTRIES), REQUEST_TYPES)
    };

    // Unpacks length-prefixed, XOR-masked entries into out, returning the next free index.
    private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int position = 0;
        while (!packed.isEmpty()) {
            out[index++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            chunkLength = packed.charAt(position);
            position++;
        }
        return index;
    }

    /**
     * The mask is chosen by position modulo 7 and combined with the key; e.g. at i=3 with key 65
     * the char is XORed with 65^73=8.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * This class's entries are set on the codec first, and the result of that call is what
     * ConnectionMessages.init receives.
     */
    public static MessageCodec init(MessageCodec codec) {
        return ConnectionMessages.init(codec.set(ENTRIES));
    }

    /**
     * Private so the class serves only as a holder of static tables and init.
     */
    private SessionConnectionMessages() {
    }

}
