/*
 * Base for protocol messages using double dispatch: each subclass names its handler interface in
 * handlerClass and calls that handler in accept. A static marker string is shared by all messages
 * and is made non-null when the class initializes.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.i.connection.WritableMessageConnection;

public abstract class Message<H extends Message$HandlerBase> {
    public int number;

    public Message() {
    }
    public abstract Class handlerClass();
    public abstract void accept(H handler, WritableMessageConnection<Message> connection);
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
