package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.i.connection.MessageConnection2;

public interface IdentificationString$Handler extends Message$HandlerBase {

    public abstract void handle(IdentificationString identificationString, MessageConnection2<Message> messageconnection);
}
