/*
 * Marshals the Diffie-Hellman init message, whose whole body is the single mpint e: read wraps the
 * value in SshMsgKexDhInit, and write takes it back out.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInitCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        BigInteger e = MpintCodec.readValue(in);
        return new SshMsgKexDhInit(e);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The cast above throws ClassCastException for any other message, so this codec must be
        // registered only for SshMsgKexDhInit.
        SshMsgKexDhInit msg = (SshMsgKexDhInit) message;
        MpintCodec.writeValue(msg.e, out);
    }

}
