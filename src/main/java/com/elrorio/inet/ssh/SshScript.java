package com.elrorio.inet.ssh;

import java.util.LinkedList;

/**
 * Runs {@link SshTask}s one after the other over an {@link Ssh} connection. The head task is
 * activated once the connection is up; the characters received are passed to the active task, and
 * those received while no task is active are handed to the next one when it is activated. When a
 * task ends (completed, cancelled, failed or timed out) the next one is activated.
 */
public class SshScript implements SshListener, SshTask$Listener {

    private final Ssh ssh;
    private final LinkedList<SshTask> tasks = new LinkedList<>();
    private final StringBuilder received = new StringBuilder();
    private SshTask active;

    public SshScript(Ssh ssh) {
        this.ssh = ssh;
        ssh.addSshListener(this);
    }

    public synchronized void addTask(SshTask task) {
        tasks.add(task);
        activateNext();
    }

    /**
     * Drops the tasks that have not run yet.
     */
    public synchronized void clear() {
        tasks.clear();
        if (active != null) {
            tasks.add(active);
        }
    }

    @Override
    public synchronized void connected(SshConnectedEvent event) {
        activateNext();
    }

    @Override
    public synchronized void disconnected(SshDisconnectedEvent event) {
        if (active != null) {
            active.onEof();
        }
    }

    @Override
    public synchronized void dataReceived(SshDataReceivedEvent event) {
        if (active != null) {
            active.onData(event.getData());
        } else {
            received.append(event.getData());
        }
    }

    @Override
    public void onTaskCompleted(SshTask task) {
        taskEnded(task);
    }

    @Override
    public void onTaskCancelled(SshTask task) {
        taskEnded(task);
    }

    @Override
    public void onTaskError(SshTask task, Exception error) {
        taskEnded(task);
    }

    @Override
    public void onTaskTimeout(SshTask task) {
        taskEnded(task);
    }

    private synchronized void taskEnded(SshTask task) {
        if (task != active) {
            return;
        }
        tasks.remove(task);
        active = null;
        activateNext();
    }

    private void activateNext() {
        if (active != null || tasks.isEmpty() || !ssh.isConnected()) {
            return;
        }
        active = tasks.getFirst();
        String initialReadData = received.toString();
        received.setLength(0);
        active.activate(this, ssh.getOutputStream(), initialReadData, null);
    }
}
