package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.i.connection.MessageConnection2;

public abstract class Message<H extends Message$HandlerBase> {
    public int number;

    public Message() {
    }
    public abstract Class handlerClass();
    public abstract void accept(H handler, MessageConnection2<Message> connection);
    public static void setMarker(String result) {
            marker = result;
        }

    public static String getMarker() {
            return marker;
        }
    private static String marker;

    static {
        if (getMarker() == null) {
            setMarker("");
        }
    }

}
