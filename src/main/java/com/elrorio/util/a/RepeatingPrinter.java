/*
 * Writes a fixed text to a stream again and again on its own thread until stopped, sleeping about
 * a millisecond between writes. While it runs, that thread's priority is raised to the maximum.
 * start makes and launches a new thread each time it is called. stop only sets a volatile flag
 * that the loop checks, so one more write can follow it. A static marker string sits alongside;
 * the static initializer sets it to empty, and so does the constructor when Message's marker is
 * null.
 */
package com.elrorio.util.a;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.io.PrintStream;

public class RepeatingPrinter implements Runnable {

    private static final String EMPTY = "";
    private static final String LABEL;

    private final PrintStream stream;
    private final String text;

    private Thread thread;
    private int savedPriority;
    private volatile boolean stopped;

    private static String marker;

    public RepeatingPrinter(PrintStream stream, String prefix) {
        Preconditions.checkNotNull(stream);
        this.stream = stream;
        // Concatenating with EMPTY turns a null prefix into the text "null", so printText never
        // receives a null reference.
        text = EMPTY + prefix;
        if (Message.getMarker() == null) {
            setMarker(EMPTY);
        }
    }

    public void start() {
        // The flag is cleared before the thread starts, so a stopped printer can be started again.
        stopped = false;
        thread = new Thread(this, messages[0]);
        thread.start();
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // Runs on the printing thread itself, so only that thread's priority changes; finally
        // restores it even if printing throws.
        raisePriority();
        try {
            while (!stopped) {
                printText();
                pauseBriefly();
            }
        } finally {
            restorePriority();
            clearThread();
        }
    }

    private void raisePriority() {
        savedPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    private void restorePriority() {
        Thread.currentThread().setPriority(savedPriority);
    }

    private void printText() {
        stream.print(text);
    }

    private void pauseBriefly() {
        try {
            Thread.sleep(1L);
        } catch (InterruptedException e) {
            // Restores the interrupt status and ends the loop, so interrupting the thread stops
            // the printer.
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }

    private void clearThread() {
        // Drops the finished thread; the next start creates a fresh one.
        thread = null;
    }

    public static void setMarker(String value) {
        marker = value;
    }

    public static String getMarker() {
        return marker;
    }

    private static final String[] messages;

    // Decodes the message table; each chunk after the first is preceded by its length.
    static {
        // The marker is set before the message table is built.
        setMarker(EMPTY);
        String[] _messages_ = new String[2];
        java.util.Arrays.fill(_messages_, "");
        int _messageslen_ = 0;
        String _text = "";
        int _textLen = _text.length();
        char _chunkLen = '\u0014';
        int _pos = -1;
        while (_textLen > 0) {
            _pos++;
            // Each chunk starts at _pos. Its characters are XORed with 86 combined with one of
            // seven masks, chosen by the character's index modulo 7.
            char[] _chars = _text.substring(_pos, _pos + _chunkLen).toCharArray();
            for (int _i = 0; _i < _chars.length; _i++) {
                int _mask;
                switch (_i % 7) {
                    case 0:
                        _mask = 115;
                        break;
                    case 1:
                        _mask = 116;
                        break;
                    case 2:
                        _mask = 36;
                        break;
                    case 3:
                        _mask = 92;
                        break;
                    case 4:
                        _mask = 15;
                        break;
                    case 5:
                        _mask = 24;
                        break;
                    default:
                        _mask = 16;
                        break;
                }
                _chars[_i] = (char) (_chars[_i] ^ (86 ^ _mask));
            }
            _messages_[_messageslen_++] = new String(_chars).intern();
            // Moves past the chunk. The character there gives the next chunk's length, and
            // reaching the end of the text stops the loop.
            if ((_pos += _chunkLen) < _textLen) {
                _chunkLen = _text.charAt(_pos);
                continue;
            }
            break;
        }
        messages = _messages_;
        // LABEL is taken from the table's second entry.
        LABEL = messages[1];
    }
}
