/*
 * Reads and writes the debug message body: a boolean display flag, a UTF-8 text and a US-ASCII
 * language tag, in that order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgDebugCodec implements Codec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // The field order here and in write must match. The message text is UTF-8 but the language
        // tag is US-ASCII, so the two strings use different StringCodec methods.
        boolean alwaysDisplay = BooleanCodec.readBoolean(inputStream);
        String message = StringCodec.readUtf8Value(inputStream);
        String languageTag = StringCodec.readUsAsciiValue(inputStream);
        return new SshMsgDebug(alwaysDisplay, message, languageTag);
    }


    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        SshMsgDebug msgDebug = (SshMsgDebug) message;
        BooleanCodec.writeBoolean(msgDebug.alwaysDisplay, outputStream);
        StringCodec.writeUtf8Value(msgDebug.message, outputStream);
        StringCodec.writeUsAsciiValue(msgDebug.languageTag, outputStream);
    }
}
