/*
 * Reads and writes the keyboard-interactive request body: a language tag followed by a name list
 * of sub-methods, in that order on both paths.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshMsgUserAuthRequestKeyboardInteractiveCodec implements SshMsgUserAuthRequestCodec$MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream inputStream, String username, String serviceName) throws IOException {
        String languageTag = StringCodec.readUsAsciiValue(inputStream);
        // NameListCodec decodes the sub-method names into a List, which may be empty.
        List<String> subMethods = NameListCodec.readUtf8Value(inputStream);
        return new SshMsgUserAuthRequestKeyboardInteractive(username, serviceName, languageTag, subMethods);
    }

    @Override
    public void write(SshMsgUserAuthRequest request, OutputStream outputStream) throws IOException {
        // Only keyboard-interactive requests are accepted here; any other request type fails with
        // ClassCastException.
        SshMsgUserAuthRequestKeyboardInteractive interactiveRequest = (SshMsgUserAuthRequestKeyboardInteractive) request;
        StringCodec.writeUtf8Value(interactiveRequest.languageTag, outputStream);
        NameListCodec.writeUtf8Value(interactiveRequest.subMethods, outputStream);
    }

}
