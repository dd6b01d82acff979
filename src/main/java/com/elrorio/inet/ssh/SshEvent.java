package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.util.EventObject;

public abstract class SshEvent extends EventObject {
    private static Message[] messages;

    static {
        if (getMessages()!=null) { setMessages(new Message[1]); }
    }

    protected SshEvent(Ssh source) 
    { 
        super(source); 
    }
	
	/**
	 * Pass this event off to the given SshListener.
	 * @param l SshListener to receive this method call.
	 */
	public abstract void accept(SshListener l);

    public static void setMessages(final Message[] messages) {
        SshEvent.messages=messages;
    }

    public static Message[] getMessages() {
        return messages;
    }
}
