package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.messages.Message$HandlerBase;
import com.elrorio.util.i.connection.MessageConnection2;

public interface SshMsgChannelClose$Handler extends Message$HandlerBase {

    void handle(SshMsgChannelClose message, MessageConnection2<Message> connection);

}
