/*
 * Holds the username and service name from the base class plus an old and a new password, all
 * checked by Preconditions.checkNotNull, and forwards itself to
 * SshMsgUserAuthRequestNewPassword$Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * An SSH_MSG_USERAUTH_REQUEST of the password method that changes the password.
 */
public class SshMsgUserAuthRequestNewPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNewPassword$Handler> {

    /**
     * The two passwords are independent Strings; this class does not compare them, so equal values
     * are accepted.
     */
    public final String oldPassword;
    public final String newPassword;

    public SshMsgUserAuthRequestNewPassword(String username, String serviceName, String oldPassword, String newPassword) {
        // The inherited checks on username and serviceName run before either password is examined.
        super(username, serviceName);
        Preconditions.checkNotNull(oldPassword);
        this.oldPassword = oldPassword;
        Preconditions.checkNotNull(newPassword);
        this.newPassword = newPassword;
    }

    @Override
    public Class handlerClass() {
        return SshMsgUserAuthRequestNewPassword$Handler.class;
    }

    @Override
    public void accept(SshMsgUserAuthRequestNewPassword$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + username + ", " + serviceName + ", " + oldPassword + ", " + newPassword + '}';
    }
}
