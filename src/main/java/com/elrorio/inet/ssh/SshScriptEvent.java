package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;

import java.util.EventObject;

/**
 * SshScriptEvent base class. Each SshScriptEvent represents a
 * single event raised by an SshScript for one of its tasks.
 */
public abstract class SshScriptEvent extends EventObject {
	/**
	 * SshTask object being represented by the event.
	 */
	protected SshTask task;
	
	/**
	 * Class constructor. Used to initialize data for given 
	 * script and SshTask.
	 * 
	 * @param script Script to which this event belongs.
	 * @param task SshTask to which this event belongs.
	 */
	protected SshScriptEvent(SshScript script, SshTask task) {
		super(script);
		Preconditions.checkNotNull(task);
		this.task=task;
	}

	/**
	 * Return SshTask associated with this event.
	 * @return SshTask of this event.
	 */
	public SshTask getTask() { return task; }
	
	/**
	 * Pass this event off to the given 
	 * SshScriptListener.
	 * @param l SshScriptListener to receive this method call.
	 */
	public abstract void accept(SshScriptListener l);
}
