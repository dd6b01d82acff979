package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Receives the {@link SshScriptEvent}s of an {@link SshScript}.
 */
public interface SshScriptListener extends EventListener {
}
