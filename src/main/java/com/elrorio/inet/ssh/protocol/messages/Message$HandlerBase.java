/*
 * Common supertype of the per-message handler interfaces, bounding Message's handler type
 * parameter.
 */
package com.elrorio.inet.ssh.protocol.messages;

public interface Message$HandlerBase {


}
