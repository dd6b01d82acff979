/*
 * IOException subtype for key data that cannot be read. It has the usual four constructors and a
 * static tag string that other key-reader classes read and set through the static accessors.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Tagged;

import java.io.IOException;

@Tagged
public class FormatException extends IOException {

    private static String tag;

    public FormatException() {
    }

    public FormatException(String message) {
        super(message);
    }

    /**
     * The cause's message becomes this exception's message, with cause.toString() used when that
     * message is null.
     */
    public FormatException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.
                toString(), cause);
    }

    public FormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public static void setTag(String tag) {
        FormatException.tag = tag;
    }

    public static String getTag() {
        return tag;
    }

    static {
        if (FormatException.getTag() != null) {
            FormatException.setTag("");
        }
    }

}
