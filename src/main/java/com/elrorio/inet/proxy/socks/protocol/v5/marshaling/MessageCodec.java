/*
 * Maps message classes to codecs. read needs the expected class from the caller, because the codec
 * is chosen by that class and not by bytes on the wire. write encodes into a ByteQueue first, then
 * sends the bytes with one write and a flush.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes SOCKS 5 messages by their class; each message is written in one piece.
 */
public class MessageCodec {

    private final Map<Class, Codec<Message>> codecs = new HashMap<Class, Codec<Message>>();

    /**
     * A class registered again gets the later codec; one codec may serve several classes.
     */
    public MessageCodec set(Codec<Message> codec, Class... messageClasses) {
        for (Class messageClass : messageClasses) {
            codecs.put(messageClass, codec);
        }
        return this;
    }

    public Message read(Class messageClass, InputStream input) throws IOException {
        // The class must be registered, and the chosen codec decides how many bytes are consumed.
        return codecs.get(messageClass).read(input);
    }

    public void write(Message message, OutputStream output) throws IOException {
        ByteQueue buffer = new ByteQueue();
        codecs.get(message.getClass()).write(message, buffer);
        output.write(buffer.getBuffer(), 0, buffer.size());
        // Flushed so that the request reaches the server before the caller waits for its reply.
        output.flush();
    }
}
