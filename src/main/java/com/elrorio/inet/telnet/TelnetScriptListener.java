package com.elrorio.inet.telnet;

import java.util.EventListener;

/**
 * Receives the task events of a {@link TelnetScript}.
 */
public interface TelnetScriptListener extends EventListener {

    void taskStart(TelnetTaskStartEvent event);

    void taskTimeout(TelnetTaskTimeoutEvent event);

    void taskEnd(TelnetTaskEndEvent event);

    void taskFailed(TelnetTaskFailedEvent event);
}
