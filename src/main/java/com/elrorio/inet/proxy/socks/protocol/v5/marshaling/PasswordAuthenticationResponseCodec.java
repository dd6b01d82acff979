/*
 * Encodes the RFC 1929 reply to a username/password request: a version byte, checked on read, then
 * one status byte, where 0 means success as PasswordAuthenticationStatus gives.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordAuthenticationResponseCodec extends BaseAuthenticationCodec {

    @Override
    public Message read(InputStream is) throws IOException {
        assertVersionSupported(ByteCodec.readByte(is) & 0xFF);
        // Masked so that the status reads as 0-255.
        return new PasswordAuthenticationResponse(ByteCodec.readByte(is) & 0xFF);
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        ByteCodec.writeByte((byte) VERSION, os);
        ByteCodec.writeByte((byte) ((PasswordAuthenticationResponse) message).statusCode, os);
    }
}
