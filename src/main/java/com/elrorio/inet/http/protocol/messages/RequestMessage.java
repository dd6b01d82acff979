package com.elrorio.inet.http.protocol.messages;

/**
 * The HTTP request message, here only with the obfuscation flag that util.security reads; the
 * rest of the HTTP message package is missing and stays out of the build (see README).
 * A non-null flag runs the real path.
 */
public class RequestMessage {

    private static String flag = "";

    public static String getFlag() {
        return flag;
    }

    public static void setFlag(String value) {
        if (value != null) {
            flag = value;
        }
    }
}
