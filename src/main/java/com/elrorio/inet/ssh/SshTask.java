package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Time2;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Represents an SSH request.  An SSHTask is a sequential conversation with an
 * SSH connection.<br><br>
 *
 * SSHTasks have a name, starting prompt, a command, and and ending prompt.
 * When the task is activated by calling activate, the software will wait for a
 * sequence matching the starting prompt.  After that sequence has been matched,
 * the software will send the command.<br><br>
 *
 * After the task has been activated, the onData method must be called
 * iteratively with any characters received over the SSH connection.
 * The onData method will queue the data until it has received the starting
 * prompt.  After that, it collects data until a sequence has been
 * recognized that matches the ending prompt<br><br>
 *
 * If no sequence has been obtained within a given time interval,
 * the task will "timeout" and the listener's onTaskTimeout() method will
 * be called.<br><br>
 *
 */
public class SshTask implements Serializable {
    public static final int PENDING = 0;

    public static final int ACTIVE = 1;

    public static final int RUNNING = 2;

    public static final int COMPLETE = 3;

    private static final String[] states;

    private static final long serialVersionUID = 1141550602041941125L;
    private static final String newline = "\n";
    private static final long defaultTimeout = 120000;
    private static final int defaultRegexMatchLength = 20;
    private static final PrintStream defaultDebugStream = System.out;
    private static final int timerPeriod = 500;

    private String name;
    private String startPrompt;
    private boolean startPromptRegex;
    private String command;
    private String endPrompt;
    private boolean endPromptRegex;
    private int regexMatchLength;
    private String terminator;
    private String characterSet;
    private long startPromptTimeout;
    private long endPromptTimeout;
    private boolean debug;
    private transient PrintStream debugStream;
    private transient SshTask$Listener listener;
    private transient OutputStream outputStream;
    private StringBuilder startBuffer;
    private StringBuilder response;
    private Pattern startPattern;
    private Pattern endPattern;
    private volatile int status;
    private volatile Exception error;
    private volatile boolean timedOut;
    private transient long deadline;
    private transient Timer timer;
    private static final String[] strings;

    // decodes the string table: two blocks of length-prefixed, xor-masked chunks
    static {
        String[] decoded = new String[16];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 8;
        int offset = -1;
        int key = 44;
        boolean lastBlock = false;
        while (dataLength > 0) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = 23;
            offset = -1;
            key = 81;
            lastBlock = true;
        }
        strings = decoded;
        states = new String[]{strings[6], strings[3], strings[4], strings[0]};
    }

    /**
     * Constructor
     * @param name     used for logging and debugging purposes
     * @param startPrompt  the starting prompt
     * @param startPromptRegex     indicates whether the start prompt should be treated as a regex
     * @param command  a string that will be sent to the server if startPrompt is matched
     * @param endPrompt     the ending prompt
     * @param endPromptRegex     indicates whether the end prompt should be treated as a regex
     * @param regexMatchLength     size of the tail end of the buffer to compare against the regular expression
     * @param terminator    typically "\n" or "\r\n".
     * @param characterSet  the character set of the server.  null means to use UTF-8.
     * @param startPromptTimeout    time to wait for the start prompt before failure.
     * @param endPromptTimeout      time to wait for the end prompt before failure.
     */
    public SshTask(String name, String startPrompt, boolean startPromptRegex,
                     String command, String endPrompt, boolean endPromptRegex, int regexMatchLength,
                     String terminator, String characterSet,
                     long startPromptTimeout, long endPromptTimeout) {
        Preconditions.checkNotNull(name);
        this.name = name;
        this.startPrompt = startPrompt;
        this.startPromptRegex = startPromptRegex;
        this.command = command;
        Preconditions.checkNotNull(endPrompt);
        this.endPrompt = endPrompt;
        this.endPromptRegex = endPromptRegex;
        this.regexMatchLength = regexMatchLength;
        Preconditions.checkNotNull(terminator);
        this.terminator = terminator;
        this.characterSet = characterSet;
        this.startPromptTimeout = startPromptTimeout;
        this.endPromptTimeout = endPromptTimeout;
        this.debugStream = defaultDebugStream;
        this.status = PENDING;
        this.startBuffer = new StringBuilder();
        this.response = new StringBuilder();
        if (Message.getMarker() == null)
            SshEvent.setMessages(new Message[1]);
    }

    /**
     *
     * @param name  used for logging and debugging.
     * @param startPrompt  the starting prompt
     * @param startPromptRegex     indicates whether the start prompt should be treated as a regex
     * @param command  a string that will be sent to the server if startPrompt is matched
     * @param endPrompt the end prompt
     * @param endPromptRegex     indicates whether the end prompt should be treated as a regex
     */
    public SshTask(String name, String startPrompt, boolean startPromptRegex,
                     String command, String endPrompt, boolean endPromptRegex) {
        this(name, startPrompt, startPromptRegex, command, endPrompt, endPromptRegex, defaultRegexMatchLength, newline, null, defaultTimeout, defaultTimeout);
    }

    /**
     *
     * @param name  used for logging and debugging.
     * @param startPrompt  the starting prompt
     * @param command  a string that will be sent to the server if startPrompt is matched
     * @param endPrompt the end prompt
     */
    public SshTask(String name, String startPrompt, String command, String endPrompt) {
        this(name, startPrompt, false, command, endPrompt, false);
    }

    /**
     * Constructs a task using a randomly generated UUID for the name.
     * @param startPrompt  the starting prompt
     * @param command  a string that will be sent to the server if startPrompt is matched
     * @param endPrompt the end prompt
     */
    public SshTask(String startPrompt, String command, String endPrompt) {
        this(UUID.randomUUID().toString(), startPrompt, command, endPrompt);
    }

    /**
     * Returns the name of the task.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the starting prompt.
     */
    public String getStartPrompt() {
        return startPrompt;
    }

    /**
     * Indicates whether the starting prompt should be treated as a regex.
     */
    public boolean isStartPromptRegex() {
        return startPromptRegex;
    }

    /**
     * Sets whether the starting prompt should be treated as a regex.
     */
    public void setStartPromptRegex(boolean startPromptRegex) {
        this.startPromptRegex = startPromptRegex;
    }

    /**
     * Returns the command that this task will execute on the server.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Returns the end prompt.
     */
    public String getEndPrompt() {
        return endPrompt;
    }

    /**
     * Indicates whether the ending prompt should be treated as a regex.
     */
    public boolean isEndPromptRegex() {
        return endPromptRegex;
    }

    /**
     * Sets whether the ending prompt should be treated as a regex.
     */
    public void setEndPromptRegex(boolean endPromptRegex) {
        this.endPromptRegex = endPromptRegex;
    }

    /**
     * Obtains the number of characters on the tail end of the buffer to use for regex purposes.
     */
    public int getRegexMatchLength() {
        return regexMatchLength;
    }

    /**
     * Sets the number of characters on the tail end of the buffer to use for regex purposes.
     */
    public void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    /**
     * Returns the terminator string that will be appended to all commands sent to the server.
     */
    public String getTerminator() {
        return terminator;
    }

    /**
     * Sets the terminator string that will be appended to all commands sent to the server.
     */
    public void setTerminator(String terminator) {
        Preconditions.checkNotNull(terminator);
        this.terminator = terminator;
    }

    /**
     * Sets the character set used to encode commands; null means UTF-8.
     */
    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    /**
     * Returns the character set used to encode commands.
     */
    public String getCharacterSet() {
        return characterSet;
    }


    /**
     * returns the time to wait for the start prompt.
     */
    public long getStartPromptTimeout() {
        return startPromptTimeout;
    }

    /**
     * sets the time to wait for the start prompt.
     */
    public void setStartPromptTimeout(long startPromptTimeout) {
        this.startPromptTimeout = startPromptTimeout;
    }

    /**
     * returns the time to wait for the end prompt.
     */
    public long getEndPromptTimeout() {
        return endPromptTimeout;
    }

    /**
     * sets the time to wait for the end prompt.
     */
    public void setEndPromptTimeout(long endPromptTimeout) {
        this.endPromptTimeout = endPromptTimeout;
    }

    /**
     * indicates whether debug mode (logging) is enabled.
     */
    public boolean getDebug() {
        return debug;
    }

    /**
     * enables debug mode (logging).
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * sets the print stream used for debug/logging messages.
     */
    public void setDebugStream(PrintStream debugStream) {
        Preconditions.checkNotNull(debugStream);
        this.debugStream = debugStream;
    }

    /**
     * returns the print stream used for debug/logging messages.
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Obtains a numeric value between 0 and 3.
     * @return SshTask.PENDING, SshTask.ACTIVE,  SshTask.RUNNING, or SshTask.COMPLETE
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns a string that describes the status of the task.
     */
    public String getStatusString(int status) {
        if (status < 0 || status >= states.length)
            return strings[2];
        return states[status];
    }

    /**
     * indicates that the task has not been activated yet.
     */
    public boolean isPending() {
        return (status == PENDING) & 1 != 0;
    }

    /**
     * indicates whether the task is in ACTIVE phase.
     */
    public boolean isActive() {
        return (status == ACTIVE) & 1 != 0;
    }

    /**
     * indicates whether the task is in RUNNING phase, and is waiting for a response from the server.
     */
    public boolean isRunning() {
        return (status == RUNNING) & 1 != 0;
    }

    /**
     * indicates whether the task has completed (or cancelled).
     */
    public boolean isComplete() {
        return (status == COMPLETE) & 1 != 0;
    }

    /**
     * Returns the response obtained from the server, if the task has completed.
     */
    public String getResponse() {
        return response.toString();
    }

    /**
     * indicates whether or not the task timed out.
     */
    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * indicates whether or not an error occurred while executing the task.
     */
    public Exception getError() {
        return error;
    }

    /**
     * Attempts to activate the task.
     */
    public synchronized void activate(SshTask$Listener listener, OutputStream outputStream, String initialReadData, String terminator) {
        Preconditions.checkNotNull(listener);        
        this.listener = listener;
        Preconditions.checkNotNull(outputStream);
        this.outputStream = outputStream;
        if (terminator != null)
            this.terminator = terminator;
        this.startBuffer = new StringBuilder(initialReadData);
        this.response = new StringBuilder();

        startPattern =      !startPromptRegex ? null : startPrompt == null ? null : Pattern.compile(startPrompt);
        endPattern =        !endPromptRegex   ? null : endPrompt   == null ? null : Pattern.compile(endPrompt);

        this.timedOut = false;
        this.error = null;
        setStatus(ACTIVE);

        deadline = Time2.fromNow(startPromptTimeout);
        startTimer();

        if (startPromptMatched()) {
            debugLog(startPrompt == null ? "" : String.format(strings[9], startPrompt, startBuffer));
            sendCommand();
        }
    }

    /**
     * Feeds a character received over the connection to the task.
     */
    public synchronized void onData(char c) {
        // characters are ignored unless the task is active or running
        if (isActive())
            onStartChar(c);
        else if (isRunning())
            onEndChar(c);
    }

    /**
     * Called when the end of the response stream has been reached.
     */
    public synchronized void onEof() {
        error = new EOFException();
        setStatus(COMPLETE);
        stopTimer();
        listener.onTaskError(this, new Exception(strings[14]));
    }

    /**
     * cancels the task.
     */
    public void cancel() {
        synchronized(this) {
            if (isComplete())
                return;
            debugLog(String.format(strings[12], command == null ? strings[8] : command));
            setStatus(COMPLETE);
            stopTimer();
        }
        if (listener == null)
            return;
        listener.onTaskCancelled(this);
    }

    private void checkTimeout() {
        if (isComplete()) {
            synchronized(this) {
                stopTimer();
            }
            return;
        }
        if (!Time2.isBefore(this.deadline))
            return;
        synchronized(this) {
            this.timedOut = true;
            setStatus(COMPLETE);
            stopTimer();
        }
        listener.onTaskTimeout(this);
    }

    private void sendCommand() {
        if (command == null) {
            complete();
            return;
        }
        debugLog(String.format(strings[5], command));
        setStatus(RUNNING);
        String s = command + terminator;
        try {
            byte bytes[] = characterSet == null ? s.getBytes(StandardCharsets.UTF_8) : s.getBytes(Charset.forName(characterSet));
            outputStream.write(bytes);
            outputStream.flush();
            deadline = Time2.fromNow(endPromptTimeout);        
        } catch (Exception e) {
            setStatus(COMPLETE);
            stopTimer();
            listener.onTaskError(this, e);
        }
    }

    private void onStartChar(char c) {
        startBuffer.append(c);
        if (startPromptMatched()) {
            debugLog(String.format(strings[10], startPrompt, startBuffer));
            sendCommand();
        }
    }

    private void onEndChar(char c) {
        response.append(c);
        if (endPromptMatched()) {
            debugLog(String.format(strings[13], endPrompt, response));
            complete();
        }
    }

    private boolean startPromptMatched() {
        if (startPrompt == null)
            return true;
        if (startPattern != null) {
            String s = startBuffer.substring(startBuffer.length() <= regexMatchLength ? 0 : startBuffer.length() - regexMatchLength);
            return (s.length() > 0) && startPattern.matcher(s).find();
        } else {
            String s = startBuffer.substring(startBuffer.length() <= startPrompt.length() ? 0 : startBuffer.length() - startPrompt.length());
            return (s.length() > 0) && s.equals(startPrompt);
        }
    }

    private boolean endPromptMatched() {
        if (endPattern != null) {
            String s = response.substring(response.length() <= regexMatchLength ? 0 : response.length() - regexMatchLength);
            return (s.length() > 0) && endPattern.matcher(s).find();
        } else {
            String s = response.substring(response.length() <= endPrompt.length() ? 0 : response.length() - endPrompt.length());
            return (s.length() > 0) && s.equals(endPrompt);
        }
    }

    private void complete() {
        setStatus(COMPLETE);
        stopTimer();
        listener.onTaskCompleted(this);
    }

    private void setStatus(int status) {
        this.status = status;
        debugLog(String.format(strings[1], command == null ? strings[15] : command, states[this.status]));
    }

    private void startTimer() {
        stopTimer();
        timer = new Timer(String.format(strings[11], name), true);
        timer.schedule(new SshTask$1(this), timerPeriod, timerPeriod);
    }

    private void stopTimer() {
        if (timer == null)
            return;
        timer.cancel();
        timer = null;
    }

    private void debugLog(String message) {
        if (!debug ? true : message.isEmpty())
            return;
        debugStream.println(String.format(strings[7], name, message));
    }

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        debugStream = defaultDebugStream;
    }

    static void timerTick(SshTask task)
    {
        task.checkTimeout();
    }
}
