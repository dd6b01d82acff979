/*
 * Marshals the SSH ignore message, whose body is one length-prefixed byte string. On read, a body
 * that is missing or ends early gives an empty payload instead of an error.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.util.stream.Codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnoreCodec implements Codec<Message> {

    /**
     * A shared zero-length payload; every message built here without data refers to this same
     * array.
     */
    private static final byte[] emptyData = new byte[0];

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            // The string is read when MessageCodec.isFlagSet() is true or the stream reports
            // available bytes. When the flag is clear and available() returns 0, the shared empty
            // array is used and the stream is not touched.
            byte[] data = MessageCodec.isFlagSet() || in.available() > 0 ? StringCodec.readValue(in) : emptyData;
            return new SshMsgIgnore(data);
        } catch (EOFException e) {
            // A message that ends without data yields an empty payload
            return new SshMsgIgnore(emptyData);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgIgnore msg = (SshMsgIgnore) message;
        StringCodec.writeValue(msg.data, out);
    }

}
