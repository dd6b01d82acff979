/*
 * Encodes and decodes the body of a channel extended-data message: a uint32 recipient channel, a
 * uint32 data type code, then a length-prefixed byte string. write emits the fields in the same
 * order that read consumes them.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelExtendedDataCodec implements Codec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int recipientChannel = Uint32Codec.readValue(input);
        int dataTypeCode = Uint32Codec.readValue(input);
        byte[] data = StringCodec.readValue(input);
        return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode, data);
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        // The cast throws ClassCastException for any other Message type, so callers must route
        // only extended-data messages to this codec.
        SshMsgChannelExtendedData msg = (SshMsgChannelExtendedData) message;
        Uint32Codec.writeValue(msg.recipientChannel, output);
        Uint32Codec.writeValue(msg.dataTypeCode, output);
        // Only the slice of data starting at offset and spanning length bytes is written, so a
        // message can refer to part of a larger buffer.
        StringCodec.writeValue(msg.data, msg.offset, msg.length, output);
    }
}
