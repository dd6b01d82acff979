/*
 * Drives SshScript and SshTask by raising one data-received event per character on an Ssh subclass
 * that always reports itself connected and writes into an in-memory buffer. Everything the script
 * sends can then be checked as text. The tests cover a prompt-then-command exchange, a task whose
 * end prompt never arrives before its timeout, and SshSession.connect failing and taking back the
 * listeners it added.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SshScript and SshTask fed with the data events the reader thread raises, over an Ssh that says it
 * is connected and writes to a buffer; and SshSession.connect against the test server.
 */
class SshScriptTest {

    /**
     * Collects every byte the script writes, so the commands it sent can be compared as a string.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private final Ssh ssh = new Ssh(new SshParameters("127.0.0.1", 2222, "sscltest", "sscltest")) {
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public OutputStream getOutputStream() {
            return sent;
        }
    };

    /**
     * One event per character mirrors the reader thread, so tasks must match prompts that arrive
     * in pieces.
     */
    private void receive(String text) {
        for (char c : text.toCharArray()) {
            ssh.raiseEvent(new SshDataReceivedEvent(ssh, c));
        }
    }

    @Test
    void waitsForPromptThenCollectsResponse() {
        SshScript script = new SshScript(ssh);
        SshTask prompt = new SshTask("$ ", null, "$ ");
        SshTask command = new SshTask("ls", null, false, "ls", "[$#] $", true);
        // Arrives before any task is added; it holds no prompt, so the first task stays
        // incomplete.
        receive("Welcome\n");
        script.addTask(prompt);
        script.addTask(command);
        assertFalse(prompt.isComplete());

        // Once the prompt arrives, the first task completes and the script sends the second task's
        // command followed by a newline.
        receive("$ ");
        assertTrue(prompt.isComplete());
        assertEquals("ls\n", sent.toString());

        receive("a.txt\n$ ");
        assertTrue(command.isComplete());
        // The response holds the output together with the trailing prompt that ended it.
        assertEquals("a.txt\n$ ", command.getResponse());
    }

    @Test
    void timedOutTaskMakesWayForNext() throws Exception {
        SshScript script = new SshScript(ssh);
        SshTask task = new SshTask(null, "sleep", "$ ");
        // The poll below waits up to 50 × 100 ms = 5 s for the next command, well beyond this
        // task's timeout.
        task.setEndPromptTimeout(300);
        script.addTask(task);
        script.addTask(new SshTask(null, "next", "$ "));
        // This text never contains the end prompt, so only the timeout can finish the task.
        receive("still running");
        for (int i = 0; i < 50 && !sent.toString().endsWith("next\n"); i++) {
            Thread.sleep(100);
        }
        assertTrue(task.isTimedOut());
        assertEquals("sleep\nnext\n", sent.toString(), "the script moves on to the next task");
    }

    /**
     * The session stops on the client's identification string, whose check needs a lost string, before it connects,
     * and takes its script off the connection again.
     */
    @Test
    void sessionConnectStopsAtIdentificationString() {
        // Records listeners as they are added and removed, so the test can check that none are
        // left after the failure.
        List<SshListener> listening = new ArrayList<>();
        SshParameters parameters = new SshParameters("127.0.0.1", 2222, "sscltest", "sscltest");
        SshSession session = new SshSession(parameters, new Ssh(parameters) {
            @Override
            public void addSshListener(SshListener listener) {
                listening.add(listener);
            }

            @Override
            public void removeSshListener(SshListener listener) {
                listening.remove(listener);
            }
        });
        SshException e = assertThrows(SshException.class, () -> session.connect(5000));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
        assertFalse(session.getSsh().isConnected());
        // An empty list shows that the session removed every listener it had added.
        assertEquals(List.of(), listening);
    }
}
