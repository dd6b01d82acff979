/*
 * Shares one static marker string across all subclasses through static accessors. Class
 * initialization replaces a null marker with an empty string.
 */
package com.elrorio.inet.proxy.http.protocol.messages;

public abstract class Message {

    private static String marker;

    public static void setMarker(String marker) {
        Message.marker = marker;
    }

    public static String getMarker() {
        return marker;
    }

    static {
        if (Message.getMarker() == null) {
            Message.setMarker("");
        }
    }
}
