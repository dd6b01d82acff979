/*
 * Encodes the service-request message as one US-ASCII string holding the service name. read wraps
 * the decoded string in a new SshMsgServiceRequest. write casts its argument, so any other message
 * type throws ClassCastException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


public class SshMsgServiceRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        return new SshMsgServiceRequest(StringCodec.readUsAsciiValue(in));
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        StringCodec.writeUsAsciiValue(((SshMsgServiceRequest) message).serviceName, out);
    }
}
