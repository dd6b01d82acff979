/*
 * Marshals the group exchange group message as two mpint fields, the modulus p followed by the
 * generator g, and write emits them in the order read expects.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhGexGroupCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // The order matters: swapping these two reads would build the message with p and g
        // exchanged, and nothing here would report an error.
        BigInteger p = MpintCodec.readValue(in);
        BigInteger g = MpintCodec.readValue(in);
        return new SshMsgKexDhGexGroup(p, g);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhGexGroup msg = (SshMsgKexDhGexGroup) message;
        MpintCodec.writeValue(msg.p, out);
        MpintCodec.writeValue(msg.g, out);
    }

}
