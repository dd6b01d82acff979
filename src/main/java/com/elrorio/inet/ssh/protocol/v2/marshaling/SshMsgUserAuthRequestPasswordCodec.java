/*
 * Encodes the password method body. A leading boolean selects between a plain password and a
 * password change that carries both an old and a new password. read branches on that boolean to
 * build one of two request types, and write chooses the boolean from the request's type, so both
 * sides agree on the layout.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthRequestPasswordCodec implements SshMsgUserAuthRequestCodec$MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream inputStream, String username, String serviceName) throws IOException {
        // true means two UTF-8 strings follow, old password first and then new; false means a
        // single password string follows.
        if (BooleanCodec.readBoolean(inputStream)) {
            String oldPassword = StringCodec.readUtf8Value(inputStream);
            String newPassword = StringCodec.readUtf8Value(inputStream);
            return new SshMsgUserAuthRequestNewPassword(username, serviceName, oldPassword, newPassword);
        } else {
            String password = StringCodec.readUtf8Value(inputStream);
            return new SshMsgUserAuthRequestPassword(username, serviceName, password);
        }
    }

    @Override
    public void write(SshMsgUserAuthRequest request, OutputStream outputStream) throws IOException {
        // The change branch runs only when MessageCodec.isFlagClear() is true and the request is a
        // new-password request. Every other request goes to the plain branch, which casts to
        // SshMsgUserAuthRequestPassword.
        if (MessageCodec.isFlagClear() && request instanceof SshMsgUserAuthRequestNewPassword) {
            SshMsgUserAuthRequestNewPassword newPasswordRequest = (SshMsgUserAuthRequestNewPassword) request;
            BooleanCodec.writeBoolean(true, outputStream);
            StringCodec.writeUtf8Value(newPasswordRequest.oldPassword, outputStream);
            StringCodec.writeUtf8Value(newPasswordRequest.newPassword, outputStream);
        } else {
            SshMsgUserAuthRequestPassword passwordRequest = (SshMsgUserAuthRequestPassword) request;
            BooleanCodec.writeBoolean(false, outputStream);
            StringCodec.writeUtf8Value(passwordRequest.password, outputStream);
        }
    }

}
