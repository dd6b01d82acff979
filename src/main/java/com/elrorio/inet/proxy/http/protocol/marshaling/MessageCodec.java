/*
 * Joins one Codec for reading and another for writing into a single Codec, delegating each call to
 * the matching one. It also keeps a static int state shared with the other codecs: selectCode maps
 * state 0 to 37 and any other value to 0, and ConnectResponseCodec.read stores new values through
 * setState.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec implements Codec<Message> {

    private final Codec<Message> reader;
    private final Codec<Message> writer;

    public MessageCodec(Codec<Message> reader, Codec<Message> writer) {
        // Both delegates are checked before the instance can be used, so read and write never see
        // a null codec.
        Preconditions.checkNotNull(reader);
        this.reader = reader;
        Preconditions.checkNotNull(writer);
        this.writer = writer;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        return reader.read(stream);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        writer.write(message, stream);
        // The flush runs after every write, so buffered bytes are pushed through before the call
        // returns.
        stream.flush();
    }

    private static int state;

    static {
        if (MessageCodec.getState() != 0) {
            MessageCodec.setState(27);
        }
    }

    public static void setState(int state) {
        MessageCodec.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int selectCode() {
        return MessageCodec.getState() == 0 ? 37 : 0;
    }
}
