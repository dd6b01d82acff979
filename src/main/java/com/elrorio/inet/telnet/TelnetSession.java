package com.elrorio.inet.telnet;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A shell session over {@link Telnet}: logs in, then sends commands and returns what the server
 * printed up to the shell prompt. Each call runs a {@link TelnetScript} of tasks and waits for its
 * last task. The prompts have no defaults: an unset prompt is not waited for.
 */
public class TelnetSession implements TelnetScriptListener {

    private static final int defaultPort = 23;

    private final Telnet telnet;
    private String loginPrompt;
    private String passwordPrompt;
    private String shellPrompt;
    private String commandTerminator;
    private Exception failure;

    public TelnetSession(String host, int port) {
        telnet = new Telnet(host, port);
    }

    public TelnetSession(String host) {
        this(host, defaultPort);
    }

    public void setLoginPrompt(String loginPrompt) {
        this.loginPrompt = loginPrompt;
    }

    public void setPasswordPrompt(String passwordPrompt) {
        this.passwordPrompt = passwordPrompt;
    }

    public void setShellPrompt(String shellPrompt) {
        this.shellPrompt = shellPrompt;
    }

    public void setCommandTerminator(String commandTerminator) {
        this.commandTerminator = commandTerminator;
    }

    public void setDebug(boolean debug) {
        telnet.setDebug(debug);
    }

    public void setDebugStream(PrintStream debugStream) {
        telnet.setDebugStream(debugStream);
    }

    public void addTelnetListener(TelnetListener listener) {
        telnet.addTelnetListener(listener);
    }

    /**
     * Connects, sends the user at the login prompt and the password at the password prompt, and
     * waits for the shell prompt; timeout in milliseconds for the connection and each prompt.
     */
    public synchronized void connect(String user, String password, int timeout) throws TelnetException {
        TelnetTask login = new TelnetTask(loginPrompt, user, passwordPrompt);
        TelnetTask shell = new TelnetTask(null, password, shellPrompt);
        // a login task that waits for its prompt listens before the reader starts, so the first prompt reaches it
        TelnetScript script = loginPrompt == null ? null : start(login, shell, timeout);
        try {
            telnet.connect(timeout);
        } catch (Exception e) {
            if (script != null) {
                login.cancel();
            }
            throw new TelnetException(e);
        }
        run(script == null ? start(login, shell, timeout) : script, login, shell);
    }

    /**
     * Sends the command and returns the response up to the shell prompt.
     */
    public synchronized String send(String command, int timeout) throws TelnetException {
        return sendWait(command, shellPrompt, timeout);
    }

    /**
     * Sends the data and returns the response up to the text waited for.
     */
    public synchronized String sendWait(String data, String waitFor, int timeout) throws TelnetException {
        TelnetTask task = new TelnetTask(null, data, waitFor);
        run(start(task, null, timeout), task, null);
        return task.getResponse();
    }

    /**
     * Sends the text as it is, without the command terminator.
     */
    public synchronized void sendRaw(String text) throws IOException {
        telnet.getOutputStream().println(text, "");
    }

    /**
     * Sends the command with the terminator and does not wait for a response.
     */
    public synchronized void sendNoWait(String command) throws IOException {
        if (commandTerminator == null) {
            telnet.getOutputStream().println(command);
        } else {
            telnet.getOutputStream().println(command, commandTerminator);
        }
    }

    public synchronized void disconnect() {
        telnet.disconnect();
    }

    private TelnetScript start(TelnetTask first, TelnetTask second, int timeout) {
        TelnetScript script = new TelnetScript(telnet, commandTerminator);
        script.addTelnetScriptListener(this);
        failure = null;
        first.setEndPromptTimeout(timeout);
        script.addTask(first);
        if (second != null) {
            second.setEndPromptTimeout(timeout);
            script.addTask(second);
        }
        return script;
    }

    private void run(TelnetScript script, TelnetTask first, TelnetTask second) throws TelnetException {
        TelnetTask last = second != null ? second : first;
        try {
            while (!last.isComplete() && failure == null && telnet.isConnected()) {
                wait(100);
            }
            if (failure == null && last.timeout) {
                failure = new TelnetTaskTimeoutException(last);
            } else if (failure == null && !last.isComplete()) {
                // the connection closed before the prompt came
                failure = new EOFException();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failure = e;
        } finally {
            first.cancel();
            last.cancel();
            script.removeTelnetScriptListener(this);
        }
        if (failure instanceof TelnetException) {
            throw (TelnetException) failure;
        }
        if (failure != null) {
            throw new TelnetException(failure);
        }
    }

    @Override
    public void taskStart(TelnetTaskStartEvent event) {
    }

    @Override
    public synchronized void taskTimeout(TelnetTaskTimeoutEvent event) {
        failure = new TelnetTaskTimeoutException(event.getTask());
        notifyAll();
    }

    @Override
    public synchronized void taskEnd(TelnetTaskEndEvent event) {
        notifyAll();
    }

    @Override
    public synchronized void taskFailed(TelnetTaskFailedEvent event) {
        failure = event.getReason();
        notifyAll();
    }
}
