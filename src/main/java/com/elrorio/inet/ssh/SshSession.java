package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Time;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SshSession {

  private static final String defaultShellPrompt = "$";
  private static final String defaultCommandTerminator = "\n";
  /**
   * Milliseconds, because awaitTask passes it to Time.millis.
   */
  private static final int defaultPollingInterval = 100;
  /**
   * Default copied into each task's regex match length.
   */
  private static final int defaultRegexMatchLength = 20;

  private Ssh ssh;
  private String shellPrompt;
  private boolean promptRegex;
  private int regexMatchLength;
  private String commandTerminator;
  private String characterSet;
  private int pollingInterval;
  private volatile boolean interrupted;
  private OutputStream outputStream;

  /**
   * Constructs {@link SshSession} with specified {@code ssh}, {@code shellPrompt}, {@code promptRegex},
   * {@code regexMatchLength}, {@code commandTerminator}, {@code characterSet} and {@code pollingInterval}.
   *
   * @param ssh               ssh object
   * @param shellPrompt       shell prompt
   * @param promptRegex       {@code true} if <tt>shellPrompt</tt> is regex, {@code false} otherwise
   * @param regexMatchLength  regex match length
   * @param commandTerminator command terminator
   * @param characterSet      character set
   * @param pollingInterval   polling interval
   */
  public SshSession(Ssh ssh, String shellPrompt, boolean promptRegex, int regexMatchLength,
                    String commandTerminator, String characterSet, int pollingInterval) {
    Preconditions.checkNotNull(ssh);
    this.ssh = ssh;
    Preconditions.checkNotNull(shellPrompt);
    this.shellPrompt = shellPrompt;
    this.promptRegex = promptRegex;
    this.regexMatchLength = regexMatchLength;
    Preconditions.checkNotNull(commandTerminator);
    this.commandTerminator = commandTerminator;
    // Null is allowed here and means UTF-8 when sending.
    this.characterSet = characterSet;
    this.pollingInterval = pollingInterval;
  }

  /**
   * Constructs {@link SshSession} with specified {@code parameters} and {@code ssh}.
   *
   * @param parameters ssh parameters
   * @param ssh        ssh object
   */
  public SshSession(SshParameters parameters, Ssh ssh) {
    this(ssh, defaultShellPrompt, false, defaultRegexMatchLength, defaultCommandTerminator, null, defaultPollingInterval);
  }

  /**
   * Constructs {@link SshSession} with specified {@code parameters}.
   *
   * @param parameters ssh parameters
   */
  public SshSession(SshParameters parameters) {
    this(parameters, new Ssh(parameters));
  }

  /**
   * Constructs {@link SshSession} with specified {@code host}, {@code port}, {@code username} and {@code password}.
   *
   * @param host     hostname
   * @param port     port number
   * @param username username
   * @param password password
   */
  public SshSession(String host, int port, String username, String password) {
    this(new SshParameters(host, port, username, password));
  }

  /**
   * Constructs {@link SshSession} with specified {@code host}, {@code username} and {@code password}.
   *
   * @param host     hostname
   * @param username username
   * @param password password
   */
  public SshSession(String host, String username, String password) {
    // Uses the standard SSH port.
    this(host, 22, username, password);
  }

  /**
   * @return ssh
   */
  public synchronized Ssh getSsh() {
    return ssh;
  }

  /**
   * Sets specified {@code ssh}.
   *
   * @param ssh ssh
   */
  public synchronized void setSsh(Ssh ssh) {
    Preconditions.checkNotNull(ssh);
    this.ssh = ssh;
  }

  /**
   * @return shell prompt
   */
  public synchronized String getShellPrompt() {
    return shellPrompt;
  }

  /**
   * Sets specified {@code shellPrompt}.
   *
   * @param shellPrompt shell prompt
   */
  public synchronized void setShellPrompt(String shellPrompt) {
    // Resets the prompt to a literal match; use the two-argument form to keep regex matching.
    setShellPrompt(shellPrompt, false);
  }

  /**
   * Sets specified {@code shellPrompt} and {@code isRegex}.
   *
   * @param shellPrompt shell prompt
   * @param isRegex     {@code true} if <tt>shellPrompt</tt> is regex, {@code false} otherwise
   */
  public synchronized void setShellPrompt(String shellPrompt, boolean isRegex) {
    Preconditions.checkNotNull(shellPrompt);
    this.shellPrompt = shellPrompt;
    this.promptRegex = isRegex;
  }

  /**
   * @return command terminator
   */
  public synchronized String getCommandTerminator() {
    return commandTerminator;
  }

  /**
   * Sets specified {@code commandTerminator}.
   *
   * @param commandTerminator command terminator
   */
  public synchronized void setCommandTerminator(String commandTerminator) {
    Preconditions.checkNotNull(commandTerminator);
    this.commandTerminator = commandTerminator;
  }

  /**
   * @return {@code true} if enabled, otherwise {@code false}
   */
  public synchronized boolean getEcho() {
    return ssh.getEcho();
  }

  /**
   * Sets specified {@code echo}.
   *
   * @param echo echo
   */
  public synchronized void setEcho(boolean echo) {
    ssh.setEcho(echo);
  }

  /**
   * @return regex match length
   */
  public synchronized int getRegexMatchLength() {
    return regexMatchLength;
  }

  /**
   * Sets specified {@code regexMatchLength}.
   *
   * @param regexMatchLength regex match length
   */
  public synchronized void setRegexMatchLength(int regexMatchLength) {
    this.regexMatchLength = regexMatchLength;
  }

  /**
   * @return character set
   */
  public synchronized String getCharacterSet() {
    return characterSet;
  }

  /**
   * Sets specified {@code characterSet}.
   *
   * @param characterSet character set
   */
  public synchronized void setCharacterSet(String characterSet) {
    this.characterSet = characterSet;
  }

  /**
   * @return polling interval
   */
  public synchronized int getPollingInterval() {
    return pollingInterval;
  }

  /**
   * Sets specified {@code pollingInterval}.
   *
   * @param pollingInterval polling interval
   */
  public synchronized void setPollingInterval(int pollingInterval) {
    this.pollingInterval = pollingInterval;
  }

  /**
   * @return {@code true} if enabled debug, otherwise {@code false}
   */
  public synchronized boolean getDebug() {
    return ssh.getDebug();
  }

  /**
   * Sets specified {@code debug}.
   *
   * @param debug {@code true} if debug enabled, otherwise {@code false}
   */
  public synchronized void setDebug(boolean debug) {
    ssh.setDebug(debug);
  }

  /**
   * Sets specified {@code debugStream}.
   *
   * @param debugStream debug stream
   */
  public synchronized void setDebugStream(PrintStream debugStream) {
    ssh.setDebugStream(debugStream);
  }

  /**
   * @return debug stream
   */
  public synchronized PrintStream getDebugStream() {
    return ssh.getDebugStream();
  }

  /**
   * Adds specified {@code sshListener}.
   *
   * @param sshListener ssh listener
   */
  public synchronized void addSshListener(SshListener sshListener) {
    ssh.addSshListener(sshListener);
  }

  /**
   * Removes specified {@code sshListener}.
   *
   * @param sshListener ssh listener
   */
  public synchronized void removeSshListener(SshListener sshListener) {
    ssh.removeSshListener(sshListener);
  }

  /**
   * Connect with specified timeout {@code timeout}.
   *
   * @param timeout timeout
   * @throws SshException if connect fail
   */
  public synchronized void connect(int timeout) throws SshException {
    // create initial shell prompt task
    SshTask shellPromptTask = createTask(shellPrompt, null, shellPrompt, promptRegex, timeout);
    Message[] messages = SshEvent.getMessages();

    // create ssh script and add shell prompt task to it
    SshScript script = new SshScript(ssh);
    // The task is registered with the script before ssh.connect() so that the first prompt printed
    // after login is already being watched for.
    script.addTask(shellPromptTask);

    if (messages != null) {
      return;
    }

    // if a timeout is specified, this is used by ssh to detect ssh connection timeouts
    if (timeout > 0) {
      ssh.setTimeout(timeout);
    }

    // The finally block detaches the script even when connecting or waiting fails or times out, so
    // its listener does not stay on ssh.
    try {
      // connect ssh client for real
      ssh.connect();

      // get the output stream
      outputStream = ssh.getOutputStream();

      // wait for shell prompt task to complete
      awaitTask(shellPromptTask);
    } finally {
      // release script, not useful anymore
      releaseScript(script);
    }
  }

  /**
   * Connects {@code SshSession}.
   *
   * @throws SshException if connect fail
   */
  public synchronized void connect() throws SshException {
    connect(0);
  }

  /**
   * Disconnects {@link SshSession}.
   */
  public synchronized void disconnect() {
    ssh.disconnect();
  }

  /**
   * Sends specified {@code buffer} to ssh server.
   *
   * @param buffer buffer
   * @throws IOException if send fail
   */
  public synchronized void sendRaw(String buffer) throws IOException {
    Message[] messages = SshEvent.getMessages();
    OutputStream outputStream = this.outputStream;
    String characterSet = this.characterSet;
    byte[] byteArray;
    if (messages != null) {
      byteArray = characterSet.getBytes(StandardCharsets.UTF_8);
    } else if (characterSet != null) {
      // Charset.forName throws an unchecked exception for an unknown or malformed charset name. A
      // null characterSet falls back to UTF-8.
      byteArray = buffer.getBytes(Charset.forName(this.characterSet));
    } else {
      byteArray = buffer.getBytes(StandardCharsets.UTF_8);
    }

    outputStream.write(byteArray);
    this.outputStream.flush();
  }

  /**
   * Sends specified {@code command} without waiting for response.
   *
   * @param command command
   * @throws IOException if send fail
   */
  public synchronized void sendNoWait(String command) throws IOException {
    sendRaw(command + commandTerminator);
  }

  /**
   * Sends specified {@code command} and waits for response until specified {@code endPrompt} match with specified {@code timeout}.
   *
   * @param command        command
   * @param endPrompt      end prompt
   * @param isEndPromptReg {@code true} if <tt>endPrompt</tt> is regex, otherwise {@code false}
   * @param timeout        timeout
   * @return task response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String sendWait(String command, String endPrompt, boolean isEndPromptReg, long timeout) throws SshException {
    // Passes a null start prompt, so the command is not gated on a prompt first. This differs from
    // connect, which passes the shell prompt as the start prompt.
    SshTask task = createTask(null, command, endPrompt, isEndPromptReg, timeout);

    SshScript script = new SshScript(ssh);
    script.addTask(task);
    try {
      awaitTask(task);

      return task.getResponse();
    } finally {
      releaseScript(script);
    }
  }

  /**
   * Sends specified {@code command} and waits for response until specified {@code endPrompt} match with specified {@code timeout}.
   *
   * @param command   command
   * @param endPrompt end prompt
   * @param timeout   timeout
   * @return response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String sendWait(String command, String endPrompt, long timeout) throws SshException {
    return sendWait(command, endPrompt, false, timeout);
  }

  /**
   * Sends specified {@code command} and waits for response until specified {@code endPrompt} match.
   *
   * @param command        command
   * @param endPrompt      end prompt
   * @param isEndPromptReg {@code true} if <tt>endPrompt</tt> is regex, otherwise {@code false}
   * @return task response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String sendWait(String command, String endPrompt, boolean isEndPromptReg) throws SshException {
    // A timeout of -1 sets no task timeout.
    return sendWait(command, endPrompt, isEndPromptReg, -1);
  }

  /**
   * Sends specified {@code command} and waits for response until specified {@code endPrompt} match.
   *
   * @param command   command
   * @param endPrompt end prompt
   * @return task response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String sendWait(String command, String endPrompt) throws SshException {
    return sendWait(command, endPrompt, false);
  }

  /**
   * Sends specified {@code command} and waits for response until specified {@code endPrompt} match.
   *
   * @param command   command
   * @param endPrompt end prompt
   * @return task response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String send(String command, String endPrompt) throws SshException {
    return sendWait(command, endPrompt);
  }

  /**
   * Sends specified {@code command} and waits for response with specified {@code timeout}.
   *
   * @param command command
   * @param timeout timeout
   * @return task response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String send(String command, long timeout) throws SshException {
    // Waits for the session's current shell prompt, using its current regex setting.
    return sendWait(command, shellPrompt, promptRegex, timeout);
  }

  /**
   * Sends specified {@code command} and waits for response.
   *
   * @param command command
   * @return task response
   * @throws SshException if sent or timeout on end prompt detection
   */
  public synchronized String send(String command) throws SshException {
    // A timeout of 0 sets no task timeout.
    return send(command, 0);
  }

  /**
   * Marks the {@code SshSession} as sending is interrupted.
   */
  public void interrupt() {
    interrupted = true;
  }

  private SshTask createTask(String startPrompt, String sendData, String endPrompt, boolean isEndPromptReg, long timeout) {
    SshTask task = new SshTask(startPrompt, sendData, endPrompt);
    // The start prompt takes the same regex flag as the end prompt.
    task.setStartPromptRegex(isEndPromptReg);
    Message[] messages = SshEvent.getMessages();
    task.setEndPromptRegex(isEndPromptReg);
    // Terminator, character set and match length are copied into the task when it is created.
    // Changing them on the session later only affects tasks created afterwards.
    task.setRegexMatchLength(regexMatchLength);
    task.setTerminator(commandTerminator);
    task.setCharacterSet(characterSet);

    if (messages == null) {
      // timeout
      if (timeout > 0) {
        task.setStartPromptTimeout(timeout);
        task.setEndPromptTimeout(timeout);
      }
      // debug
      task.setDebug(ssh.getDebug());
      task.setDebugStream(ssh.getDebugStream());
    }
    return task;
  }

  /**
   * Waits for the task with the session lock held, so only the volatile interrupted flag can reach
   * it from another thread. After an interrupt the task is cancelled and the flag is cleared, so
   * the next call starts uninterrupted. A task error is reported before a timeout when both are
   * present.
   */
  private void awaitTask(SshTask task) throws SshException {
    Message[] messages = SshEvent.getMessages();
    if (messages != null) {
      if (task.isComplete()) {
        interrupted = false;
      } else if (interrupted) {
        task.cancel();
        interrupted = false;
      }
      if (task.isTimedOut()) {
        throw new SshTaskTimeoutException(task);
      }
      return;
    }

    // poll until the task completes, the session is interrupted or the connection is lost
    while (!task.isComplete()) {
      // Stops waiting once the connection drops, so a lost server cannot leave this loop spinning.
      if (interrupted || !ssh.isConnected()) {
        break;
      }
      Time.millis(pollingInterval).sleepSafe();
    }
    if (interrupted) {
      task.cancel();
      interrupted = false;
    }

    if (task.getError() != null) {
      throw new SshException(task.getError());
    } else if (task.isTimedOut()) {
      throw new SshTaskTimeoutException(task);
    }
  }

  /**
   * Clears the script before removing it as a listener.
   */
  private void releaseScript(SshScript script) {
    // clear synchronization handler
    script.clear();

    // remove ssh listener
    ssh.removeSshListener(script);
  }

  private void printDebug(String message) {
    ssh.getDebugStream().println(message);
  }

}
