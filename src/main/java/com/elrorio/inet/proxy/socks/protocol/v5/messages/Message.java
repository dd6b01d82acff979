package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * A SOCKS 5 message (RFC 1928, RFC 1929).
 */
public abstract class Message {
}
