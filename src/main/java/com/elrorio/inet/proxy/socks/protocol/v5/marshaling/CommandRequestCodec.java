/*
 * Encodes SOCKS 5 command requests by dispatching on the command code. For each code, set
 * registers a message class and the codec for the fields after the three-byte header. read looks
 * up the codec by the code byte it reads, and write looks up the code by the message's class.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A command request: version, command code, a reserved byte, then the command's own fields (RFC 1928).
 */
public class CommandRequestCodec extends BaseCodec {

    private final Map<Integer, Codec<Message>> codecsByCode = new HashMap<Integer, Codec<Message>>();
    private final Map<Class, Integer> codesByClass = new HashMap<Class, Integer>();

    /**
     * Must be called for every code and class before read or write meets them; registering a code
     * or class again replaces the earlier entry.
     */
    public CommandRequestCodec set(int code, Class messageClass, Codec<Message> codec) {
        codecsByCode.put(code, codec);
        codesByClass.put(messageClass, code);
        return this;
    }

    @Override
    public Message read(InputStream is) throws IOException {
        assertVersionSupported(ByteCodec.readByte(is) & 0xFF);
        int code = ByteCodec.readByte(is) & 0xFF;
        // Reserved byte, read and ignored.
        ByteCodec.readByte(is);
        return codecsByCode.get(code).read(is);
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        // The message's exact class must have been registered with set; subclasses are not looked
        // up.
        int code = codesByClass.get(message.getClass());
        ByteCodec.writeByte((byte) VERSION, os);
        ByteCodec.writeByte((byte) code, os);
        ByteCodec.writeByte((byte) 0, os);
        codecsByCode.get(code).write(message, os);
    }
}
