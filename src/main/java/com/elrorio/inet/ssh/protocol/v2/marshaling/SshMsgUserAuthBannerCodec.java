/*
 * Encodes the user-authentication banner as two strings in fixed order: the message text in UTF-8,
 * then the language tag in US-ASCII. read and write must keep that order, or each field would
 * decode from the other's bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class SshMsgUserAuthBannerCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The text is UTF-8 while the tag below is US-ASCII, so the two use different StringCodec
        // calls.
        String message = StringCodec.readUtf8Value(in);
        String languageTag = StringCodec.readUsAsciiValue(in);
        return new SshMsgUserAuthBanner(message, languageTag);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthBanner msg = (SshMsgUserAuthBanner) message;
        StringCodec.writeUtf8Value(msg.message, out);
        StringCodec.writeUsAsciiValue(msg.languageTag, out);
    }
}
