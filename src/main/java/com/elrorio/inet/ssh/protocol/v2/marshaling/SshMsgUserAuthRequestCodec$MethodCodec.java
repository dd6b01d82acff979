/*
 * Body codec for one authentication method. read receives the username and service name already
 * parsed from the shared header and decodes the rest, and write emits only the fields after that
 * header.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgUserAuthRequestCodec$MethodCodec {
   SshMsgUserAuthRequest read(InputStream inputStream, String username, String serviceName) throws IOException;

   void write(SshMsgUserAuthRequest request, OutputStream outputStream) throws IOException;
}
