/*
 * Line-oriented terminal input and output over one reader and one print stream. Reading methods
 * print a label, then read one line. promptWithPrefix keeps a RepeatingPrinter writing to the same
 * stream while it waits for that line. getInstance lazily builds a shared console over standard
 * input and output, and close leaves that shared console's streams open.
 */
package com.elrorio.util.a;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class Console {

    private static volatile Console instance;
    private static final String EMPTY = "";

    private final BufferedReader reader;
    private final PrintStream writer;

    /**
     * Synchronized, so concurrent first calls create only one shared instance.
     */
    public static synchronized Console getInstance() {
        if(instance == null) {
            instance = new Console(new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())), System.out);
        }
        return instance;
    }

    public Console(Reader reader, PrintStream writer) {
        Preconditions.checkNotNull(reader);
        // The given reader is wrapped in a BufferedReader so that readLine can read whole lines
        // from it.
        this.reader = new BufferedReader(reader);
        Preconditions.checkNotNull(writer);
        this.writer = writer;
    }

    public void print(String text) {
        writer.print(text);
    }

    public void println(String text) {
        writer.println(text);
    }

    public void newLine() {
        writer.println();
    }

    public void printf(String format, Object... params) {
        writer.printf(format, params);
    }

    public void printStackTrace(Throwable throwable) {
        throwable.printStackTrace(writer);
    }

    public String readLine(String label)
        throws IOException {
        return readLineEcho(label, false);
    }

    public String readLineEcho(String label, boolean echo)
        throws IOException {
        print(label);
        // With echo set, a line break follows the label, so typed input begins on the next line.
        if(echo) {
            newLine();
        }
        return readLine();
    }

    public String prompt(String label)
        throws IOException {
        return promptWithPrefix(label, EMPTY, false);
    }

    public String promptWithPrefix(String label, String prefix, boolean echo)
        throws IOException {
        // The static marker is read before the printer is built. If it was null, Message's marker
        // is set to empty after the line has been read.
        String _marker = RepeatingPrinter.getMarker();
        String result;
        RepeatingPrinter printer = new RepeatingPrinter(writer, prefix);
        try {
            printer.start();
            result = readLineEcho(label, echo);
        } finally {
            // Runs even if reading throws. stop only sets a flag, so the printer may write once
            // more before its thread ends.
            printer.stop();
        }
        if (_marker == null) {
            Message.setMarker(EMPTY);
        }
        return result;
    }

    public String promptUntilValid(String label, String... validValues)
        throws IOException {
        List<String> upperValues = toUpperList(validValues);

        String result;
        // Repeats until the upper-cased line matches an upper-cased valid value; for example,
        // valid "yes" accepts "Yes". A null line at end of stream also ends the loop and is
        // returned.
        while (true) {
            result = readLine(label);
            if(result == null || upperValues.contains(result.toUpperCase()))
                break;
        }

        return result;
    }

    public String readLine()
        throws IOException {
        return reader.readLine();
    }

    public void skipUntil(char character)
        throws IOException {
        int nextChar;
        // consume standard input up to the given character or end of stream
        while((nextChar = System.in.read()) != -1 && nextChar != character) {
        }
    }

    public void close() {
        // Only non-shared consoles close their streams; closing the shared one would close
        // System.in and System.out.
        if(this != instance) {
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(writer);
        }
    }

    private List<String> toUpperList(String[] validValues) {
        List<String> upperValues = new LinkedList<String>();
        for(String s: validValues)
            upperValues.add(s.toUpperCase());
        return upperValues;
    }
}
