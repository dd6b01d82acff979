/*
 * Encodes the RFC 1929 username/password request as a PasswordAuthenticationRequest; both strings
 * go as UTF-8 with a one-byte length prefix.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Username/password request: version, then username and password, each behind a one-byte length (RFC 1929).
 */
public class PasswordAuthenticationRequestCodec extends BaseAuthenticationCodec {

    @Override
    public Message read(InputStream is) throws IOException {
        assertVersionSupported(ByteCodec.readByte(is) & 0xFF);
        // The username comes first on the wire and is read before the password.
        String username = readString(is);
        return new PasswordAuthenticationRequest(username, readString(is));
    }

    @Override
    public void write(Message message, OutputStream os) throws IOException {
        PasswordAuthenticationRequest request = (PasswordAuthenticationRequest) message;
        ByteCodec.writeByte((byte) VERSION, os);
        writeString(request.username, os);
        writeString(request.password, os);
    }

    private static String readString(InputStream is) throws IOException {
        // The length byte is masked to 0-255, and then that many bytes are read into the array.
        byte[] bytes = StreamUtils.readFully(new byte[ByteCodec.readByte(is) & 0xFF], is);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeString(String value, OutputStream os) throws IOException {
        // The length is counted in UTF-8 bytes, not characters: "é" is one char but two bytes.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // Only the low eight bits of the length are written, so each string must be at most 255
        // bytes for the prefix to match the bytes that follow.
        ByteCodec.writeByte((byte) bytes.length, os);
        os.write(bytes);
    }
}
