/*
 * Callbacks an SshTask uses to report how it ended: completed, cancelled, failed with an error, or
 * timed out.
 */
package com.elrorio.inet.ssh;

public interface SshTask$Listener {
    public abstract void onTaskCompleted(SshTask task);
    public abstract void onTaskCancelled(SshTask task);
    public abstract void onTaskError(SshTask task, Exception error);
    public abstract void onTaskTimeout(SshTask task);
}
