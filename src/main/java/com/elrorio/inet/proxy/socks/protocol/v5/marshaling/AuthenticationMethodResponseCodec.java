/*
 * Reads and writes the two-byte method reply: a version byte that must equal BaseCodec.VERSION,
 * then the chosen method byte.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AuthenticationMethodResponseCodec extends BaseCodec {

    @Override
    public Message read(InputStream is) throws IOException {
        int version = ByteCodec.readByte(is) & 0xFF;
        // The version is checked before the method byte is read, so on a mismatch the IOException
        // leaves that byte in the stream.
        assertVersionSupported(version);
        int method = ByteCodec.readByte(is) & 0xFF;
        return new AuthenticationMethodResponse(method);
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        AuthenticationMethodResponse response = (AuthenticationMethodResponse) message;
        ByteCodec.writeByte((byte) VERSION, os);
        // Only the low 8 bits of method are written; read masks with 0xFF, giving 0..255.
        ByteCodec.writeByte((byte) response.method, os);
    }
}
