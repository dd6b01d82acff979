/*
 * Checked failure raised when a key-exchange message arrives at the wrong point in the protocol.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.util.Tagged;

@Tagged
class ProtocolException extends Exception {
}
