/*
 * Lists the SSH message numbers this connection layer can encode and decode, and pairs each one
 * with a codec instance and, in most entries, the message class it produces. init hands the whole
 * table to a MessageCodec in one call and returns whatever MessageCodec.set returns. Only numbers
 * present in ENTRIES become known to a codec through this class. Every call to init passes the
 * same array, so the codec objects in it are shared by every MessageCodec initialised here.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelCloseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelEofCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelExtendedDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelWindowAdjustCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDebugCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDisconnectCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgGlobalRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgIgnoreCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgNewKeysCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgRequestFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceAcceptCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUnimplementedCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

/**
 * Holds only static members; the warning suppression covers the MessageCodec$Entry constructions
 * in the array below.
 */
@SuppressWarnings("unchecked")
public class ConnectionMessages {

    /**
     * Private so the class cannot be instantiated; callers use the static table and init.
     */
    private ConnectionMessages() {
    }

    /**
     * Each entry's first argument is the SSH message number, for example 94 for channel data and
     * 97 for channel close, and the codec must handle that number. The entry for 80 is built with
     * only a number and a codec, unlike every other entry. Because the array is public and final,
     * its contents can still be replaced in place, and a change would affect every later init
     * call.
     */
    public static final MessageCodec$Entry[] ENTRIES = {
            new MessageCodec$Entry(1, new SshMsgDisconnectCodec(), SshMsgDisconnect.class),
            new MessageCodec$Entry(2, new SshMsgIgnoreCodec(), SshMsgIgnore.class),
            new MessageCodec$Entry(3, new SshMsgUnimplementedCodec(), SshMsgUnimplemented.class),
            new MessageCodec$Entry(4, new SshMsgDebugCodec(), SshMsgDebug.class),
            new MessageCodec$Entry(5, new SshMsgServiceRequestCodec(), SshMsgServiceRequest.class),
            new MessageCodec$Entry(6, new SshMsgServiceAcceptCodec(), SshMsgServiceAccept.class),
            new MessageCodec$Entry(20, new SshMsgKexInitCodec(), SshMsgKexInit.class),
            new MessageCodec$Entry(21, new SshMsgNewKeysCodec(), SshMsgNewKeys.class),
            new MessageCodec$Entry(51, new SshMsgUserAuthFailureCodec(), SshMsgUserAuthFailure.class),
            new MessageCodec$Entry(52, new SshMsgUserAuthSuccessCodec(), SshMsgUserAuthSuccess.class),
            new MessageCodec$Entry(53, new SshMsgUserAuthBannerCodec(), SshMsgUserAuthBanner.class),
            new MessageCodec$Entry(80, new SshMsgGlobalRequestCodec()),
            new MessageCodec$Entry(82, new SshMsgRequestFailureCodec(), SshMsgRequestFailure.class),
            new MessageCodec$Entry(92, new SshMsgChannelOpenFailureCodec(), SshMsgChannelOpenFailure.class),
            new MessageCodec$Entry(93, new SshMsgChannelWindowAdjustCodec(), SshMsgChannelWindowAdjust.class),
            new MessageCodec$Entry(94, new SshMsgChannelDataCodec(), SshMsgChannelData.class),
            new MessageCodec$Entry(95, new SshMsgChannelExtendedDataCodec(), SshMsgChannelExtendedData.class),
            new MessageCodec$Entry(96, new SshMsgChannelEofCodec(), SshMsgChannelEof.class),
            new MessageCodec$Entry(97, new SshMsgChannelCloseCodec(), SshMsgChannelClose.class),
            new MessageCodec$Entry(99, new SshMsgChannelSuccessCodec(), SshMsgChannelSuccess.class),
            new MessageCodec$Entry(100, new SshMsgChannelFailureCodec(), SshMsgChannelFailure.class)
    };

    /**
     * The given codec is configured in place with all entries at once. Its own return value is
     * passed through, so callers can chain or assign the result.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

}
