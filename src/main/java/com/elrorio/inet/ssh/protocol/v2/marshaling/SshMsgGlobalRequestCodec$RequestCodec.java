/*
 * Defines the body codec for one kind of global request: read gets the want-reply flag already
 * parsed and consumes only the request-specific fields, and write emits only those fields, after
 * the caller has written the name and flag.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgGlobalRequestCodec$RequestCodec {
    SshMsgGlobalRequest read(InputStream in, boolean wantReply) throws IOException;

    void write(SshMsgGlobalRequest request, OutputStream out) throws IOException;
}
