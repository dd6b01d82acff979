/*
 * Thrown by PacketCodec when a received packet's MAC fails verification.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Tagged;

import java.io.IOException;

@Tagged
public class PacketCodec$InvalidMacException extends IOException {}
