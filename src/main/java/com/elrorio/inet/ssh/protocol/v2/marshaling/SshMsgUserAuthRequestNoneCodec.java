/*
 * Body codec for the none method, whose request has nothing after the shared header. read builds
 * the request from the header values without touching the stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthRequestNoneCodec implements SshMsgUserAuthRequestCodec$MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream inputStream, String username, String serviceName) throws IOException {
        return new SshMsgUserAuthRequestNone(username, serviceName);
    }

    /**
     * Nothing is written, because the header that SshMsgUserAuthRequestCodec writes is the whole
     * message.
     */
    @Override
    public void write(SshMsgUserAuthRequest request, OutputStream outputStream) throws IOException {
    }

}
