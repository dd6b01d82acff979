package com.elrorio.inet.telnet;

import java.io.IOException;
import java.util.UUID;

/**
 * One step of a {@link TelnetScript}: waits for the start prompt, sends the command with the
 * terminator, then collects the response until it ends with the end prompt. A null start prompt
 * sends at once; a null end prompt ends the task once the command is sent. While a task is active
 * or running it listens to the connection, and a monitor thread cancels it when the end prompt
 * timeout (milliseconds, 0: none) runs out. A completed task starts the next one of the script.
 */
public class TelnetTask implements TelnetListener {

    public static final int PENDING = 0;
    public static final int ACTIVE = 1;
    public static final int RUNNING = 2;
    public static final int COMPLETE = 3;

    TelnetTask previous;
    TelnetTask next;
    // set by the monitors when the task timed out
    volatile boolean timeout;

    private final String name = UUID.randomUUID().toString();
    private final String startPrompt;
    private final String command;
    private final String endPrompt;
    // null: TelnetOutputStream's own line end
    private String terminator;
    private long endPromptTimeout;
    private TelnetScript script;
    private volatile int status = PENDING;
    private final StringBuffer startBuffer = new StringBuffer();
    private final StringBuffer response = new StringBuffer();

    public TelnetTask(String startPrompt, String command, String endPrompt) {
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    public String getName() {
        return name;
    }

    public String getStartPrompt() {
        return startPrompt;
    }

    public void setTerminator(String terminator) {
        this.terminator = terminator;
    }

    public long getEndPromptTimeout() {
        return endPromptTimeout;
    }

    public void setEndPromptTimeout(long endPromptTimeout) {
        this.endPromptTimeout = endPromptTimeout;
    }

    public TelnetScript getScript() {
        return script;
    }

    public void setScript(TelnetScript script) {
        this.script = script;
    }

    public String getResponse() {
        return response.toString();
    }

    public boolean isActive() {
        return status == ACTIVE;
    }

    public boolean isRunning() {
        return status == RUNNING;
    }

    public boolean isComplete() {
        return status == COMPLETE;
    }

    /**
     * Sets the status; an active or running task with a timeout gets its monitor thread.
     */
    public void setStatus(int status) {
        this.status = status;
        if (endPromptTimeout <= 0) {
            return;
        }
        Thread monitor = null;
        if (status == ACTIVE) {
            monitor = new TelnetTask$TelnetTaskActiveMonitor(this, this);
        } else if (status == RUNNING) {
            monitor = new TelnetTask$TelnetTaskMonitor(this, this);
        }
        if (monitor != null) {
            monitor.setDaemon(true);
            monitor.start();
        }
    }

    /**
     * Sends the command and waits for the end prompt.
     */
    public void execute() {
        Telnet telnet = script.telnet;
        setStatus(RUNNING);
        script.fireTaskStart(this);
        try {
            if (terminator == null) {
                telnet.getOutputStream().println(command);
            } else {
                telnet.getOutputStream().println(command, terminator);
            }
        } catch (IOException e) {
            cancel();
            script.fireTaskFailed(this, e);
            return;
        }
        if (endPrompt == null) {
            complete();
        }
    }

    public void cancel() {
        end();
        script.telnet.removeTelnetListener(this);
    }

    // marks the task complete; false when it already was
    private boolean end() {
        synchronized (script) {
            if (isComplete()) {
                return false;
            }
            status = COMPLETE;
            return true;
        }
    }

    private void complete() {
        TelnetTask following;
        synchronized (script) {
            if (!end()) {
                return;
            }
            following = next;
        }
        Telnet telnet = script.telnet;
        telnet.removeTelnetListener(this);
        script.fireTaskEnd(this);
        if (following != null) {
            following.setStatus(ACTIVE);
            telnet.addTelnetListener(following);
            if (following.getStartPrompt() == null) {
                following.execute();
            }
        }
    }

    @Override
    public void dataReceived(TelnetDataReceivedEvent event) {
        String data = event.getData();
        if (isActive()) {
            startBuffer.append(data);
            if (endsWith(startBuffer, startPrompt)) {
                execute();
            }
        } else if (isRunning()) {
            response.append(data);
            if (endsWith(response, endPrompt)) {
                complete();
            }
        }
    }

    private static boolean endsWith(StringBuffer buffer, String prompt) {
        if (prompt == null) {
            return false;
        }
        int from = buffer.length() - prompt.length();
        return from >= 0 && buffer.indexOf(prompt, from) == from;
    }

    @Override
    public void connected(TelnetConnectedEvent event) {
    }

    @Override
    public void disconnected(TelnetDisconnectedEvent event) {
    }

    @Override
    public void doOption(DoOptionEvent event) {
    }

    @Override
    public void dontOption(DontOptionEvent event) {
    }

    @Override
    public void willOption(WillOptionEvent event) {
    }

    @Override
    public void wontOption(WontOptionEvent event) {
    }

    @Override
    public void doSubOption(DoSubOptionEvent event) {
    }
}
