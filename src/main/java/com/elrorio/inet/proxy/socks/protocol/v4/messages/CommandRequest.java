/*
 * Holds the port, IPv4 address and user id shared by the command requests; ip and userId go
 * through Preconditions.checkNotNull before being stored, while port is stored unchecked.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import com.elrorio.util.Preconditions;

import java.net.Inet4Address;

public abstract class CommandRequest extends Message {

    public final int port;
    public final Inet4Address ip;
    public final String userId;

    protected CommandRequest(int port, Inet4Address ip, String userId) {
        this.port = port;
        Preconditions.checkNotNull(ip);
        this.ip = ip;
        Preconditions.checkNotNull(userId);
        this.userId = userId;
    }
}
