/*
 * Registers the version-4 codecs with a MessageCodec: command codes 1 and 2 map ConnectRequest and
 * BindRequest to their codecs, and that table feeds a CommandRequestCodec, which is registered
 * beside a CommandResponseCodec when init hands ENTRIES to codec.set.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;

public class Messages {

    public static final CommandRequestCodec$Entry[] COMMAND_CODEC_ENTRIES = new CommandRequestCodec$Entry[] { new CommandRequestCodec$Entry(1, ConnectRequest.class, new ConnectRequestCodec()), new CommandRequestCodec$Entry(2, BindRequest.class, new BindRequestCodec()) };
    /**
     * Both concrete request classes are listed under the CommandRequest entry, so they share the
     * one CommandRequestCodec built over COMMAND_CODEC_ENTRIES.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[] { new MessageCodec$Entry(CommandRequest.class, new CommandRequestCodec(COMMAND_CODEC_ENTRIES), ConnectRequest.class, BindRequest.class), new MessageCodec$Entry(CommandResponse.class, new CommandResponseCodec(), CommandResponse.class) };

    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    private Messages() {
    }
}
