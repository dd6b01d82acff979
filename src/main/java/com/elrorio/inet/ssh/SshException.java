package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Tagged;

/**
 * Exception thrown by SSH operations.
 */
@Tagged
public class SshException extends Exception {
    private static final long serialVersionUID = 7563401463035256135L;

    public static SshException wrap(final Throwable e) {
        if ((SshEvent.getMessages() == null)&&!(e instanceof SshException)) {
            return new SshException(e);
        }
        return (SshException)e;
    }

	/**
	 * Class constructor.
	 */
	public SshException() { super(); }
	
	/**
	 * Class constructor. Uses given string to construct 
	 * exception.
	 * 
	 * @param message Message to store with exception.
	 */
	public SshException(String message) { super(message); }
	
	/**
	 * Class constructor. Uses given String object and 
	 * Throwable object.
	 * 
	 * @param message Message to store with exception.
	 * @param cause Throwable object to store.
	 */
	public SshException(String message, Throwable cause) {
		super(message,cause);
	}
	
	/**
	 * Class constructor. Uses given Throwable object.
	 * 
	 * @param cause Throwable object to store.
	 */
	public SshException(Throwable cause) { 
		super(cause.getMessage()!=null ? cause.getMessage() : cause.toString(),cause); 
	}
}
