/*
 * Signals key-format failures as a TransportException, either with no details, with a message, or
 * wrapping a causing exception.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

public class KeyFormatException extends TransportException {
	public KeyFormatException() {
	}
	
	public KeyFormatException(Exception e) {
		super(e);
	}
	
	public KeyFormatException(String message) {
		super(message);
	}
}
