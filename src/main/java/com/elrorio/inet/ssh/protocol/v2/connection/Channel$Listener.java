/*
 * Callbacks a Channel invokes, in bind order, for received data, peer EOF and closing.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

public abstract interface Channel$Listener {
    
    public abstract void onData(Channel channel, byte[] data);
    
    public abstract void onEof(Channel channel);
    
    public abstract void onClosed(Channel channel);
}
