/*
 * An IOException that can keep the Exception that caused it; only the wrapping constructor sets
 * reason, so it stays null otherwise.
 */
package com.elrorio.inet.ssh.connection;

import java.io.IOException;

public class ConnectionException extends IOException {

	private Exception reason;

	public ConnectionException() {
	}

	/**
	 * e must not be null, because its message is read first.
	 */
	public ConnectionException(Exception e) {
		this(e.getMessage());
		reason = e;
	}

    public ConnectionException(String message) {
        super(message);
    }

    public Exception getReason() {
        return reason;
    }
}
