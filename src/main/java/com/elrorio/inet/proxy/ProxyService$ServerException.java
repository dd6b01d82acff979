/*
 * An IOException for proxy negotiation failures, with optional message and cause, plus a
 * class-wide Message array that gets three empty slots at class load if unset.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.io.IOException;

public class ProxyService$ServerException
        extends IOException {

    private static final long serialVersionUID = 6180410779599980205L;

        static {
                if (getMessages() == null) {
                        ProxyService$ServerException.setMessages(new Message[3]);
                }
        }
    public ProxyService$ServerException() {
    }

    public ProxyService$ServerException(String message) {
        super(message);
    }

    public ProxyService$ServerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message comes from the cause, or from its toString when the cause has none.
     */
    public ProxyService$ServerException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }


    public static void setMessages(Message[] value) {
        messages = value;
    }

    /**
     * No initializer here, so the array assigned by the static block above is kept.
     */
    private static Message[] messages;

    public static Message[] getMessages() {
        return messages;
    }

}
