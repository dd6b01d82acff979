/*
 * Encodes and decodes the key-exchange init message: a cookie of fixed length, ten name lists, the
 * first-packet-follows flag, and a reserved uint32. read takes all remaining input as the body and
 * parses it field by field. write builds the body in a queue, sets rawData from it, and then
 * writes only the body. In both directions rawData is the body with MESSAGE_CODE put in front.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.ByteArrayCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


/**
 * Reads and writes an {@link SshMsgKexInit}, keeping its whole payload (message code included) in
 * {@link SshMsgKexInit#rawData} for the exchange hash.
 */
public class SshMsgKexInitCodec implements Codec<Message> {

    /**
     * Put only into rawData; write never sends this byte.
     */
    private static final int MESSAGE_CODE = 20;

    @Override
    public Message read(InputStream in) throws IOException {
        // Consumes all remaining input, so the stream must end where this message's payload ends.
        byte[] body = StreamUtils.readToByteArray(in);
        InputStream bodyIn = new ArrayInputStream(body);
        byte[] cookie = ByteArrayCodec.readValue(SshMsgKexInit.COOKIE_LENGTH, bodyIn);
        // The ten name lists are read in the same order write emits them.
        SshMsgKexInit msg = new SshMsgKexInit(cookie,
                NameListCodec.readUsAsciiValue(bodyIn), NameListCodec.readUsAsciiValue(bodyIn),
                NameListCodec.readUsAsciiValue(bodyIn), NameListCodec.readUsAsciiValue(bodyIn),
                NameListCodec.readUsAsciiValue(bodyIn), NameListCodec.readUsAsciiValue(bodyIn),
                NameListCodec.readUsAsciiValue(bodyIn), NameListCodec.readUsAsciiValue(bodyIn),
                NameListCodec.readUsAsciiValue(bodyIn), NameListCodec.readUsAsciiValue(bodyIn),
                BooleanCodec.readBoolean(bodyIn));
        // The reserved field is read and discarded; write always sends 0.
        Uint32Codec.readValue(bodyIn);
        // Built from the full body, so any bytes after the reserved field also end up in rawData.
        msg.rawData = payloadOf(body, body.length);
        return msg;
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexInit msg = (SshMsgKexInit) message;
        ByteQueue body = new ByteQueue();
        ByteArrayCodec.writeValue(msg.cookie, body);
        NameListCodec.writeUsAsciiValue(msg.kexAlgorithms, body);
        NameListCodec.writeUsAsciiValue(msg.serverHostKeyAlgorithms, body);
        NameListCodec.writeUsAsciiValue(msg.encryptionAlgorithmsClientToServer, body);
        NameListCodec.writeUsAsciiValue(msg.encryptionAlgorithmsServerToClient, body);
        NameListCodec.writeUsAsciiValue(msg.macAlgorithmsClientToServer, body);
        NameListCodec.writeUsAsciiValue(msg.macAlgorithmsServerToClient, body);
        NameListCodec.writeUsAsciiValue(msg.compressionAlgorithmsClientToServer, body);
        NameListCodec.writeUsAsciiValue(msg.compressionAlgorithmsServerToClient, body);
        NameListCodec.writeUsAsciiValue(msg.languagesClientToServer, body);
        NameListCodec.writeUsAsciiValue(msg.languagesServerToClient, body);
        BooleanCodec.writeBoolean(msg.firstKexPacketFollows, body);
        Uint32Codec.writeValue(0, body);
        // rawData is set before the body is written to out, from the queue's buffer limited to its
        // size.
        msg.rawData = payloadOf(body.getBuffer(), body.size());
        out.write(body.getBuffer(), 0, body.size());
    }

    /**
     * Copies the first length bytes of body behind one code byte; for a body a, b, c it returns
     * MESSAGE_CODE, a, b, c, four bytes in all.
     */
    private static byte[] payloadOf(byte[] body, int length) {
        byte[] payload = new byte[length + 1];
        payload[0] = MESSAGE_CODE;
        System.arraycopy(body, 0, payload, 1, length);
        return payload;
    }
}
