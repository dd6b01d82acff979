/*
 * Keeps one static int state shared by the version-4 message classes; stateCode returns 79 when
 * state is 0 and 0 otherwise.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

public abstract class Message {

    static {
        if (stateCode() == 0) {
            setState(47);
        }
    }

    private static int state;

    public static void setState(int state) {
        Message.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int stateCode() {
        return getState() == 0 ? 79 : 0;
    }
}
