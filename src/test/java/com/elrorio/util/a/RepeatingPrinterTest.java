package com.elrorio.util.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.elrorio.util.PasswordReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class RepeatingPrinterTest {

    /** Console stops the printer as soon as its input is read, which may come before the printer's thread runs. */
    @Test
    void printerStoppedBeforeItRunsEnds() {
        RepeatingPrinter printer = new RepeatingPrinter(new PrintStream(OutputStream.nullOutputStream()), "*");
        printer.stop();
        assertTimeoutPreemptively(Duration.ofSeconds(5), printer::run);
    }

    /** Console asks again after an invalid answer and gives null once its input ends. */
    @Test
    void promptUntilValidEndsWithTheInput() throws Exception {
        Console console = new Console(new StringReader("maybe\nyes\n"), new PrintStream(OutputStream.nullOutputStream()));
        assertEquals("yes", console.promptUntilValid("?", "YES", "NO"));
        assertNull(console.promptUntilValid("?", "YES", "NO"));
    }

    /** Passwords piped to standard input are read one after another, none lost to an earlier reader's read-ahead. */
    @Test
    void passwordsReadInTurnFromPipedStandardInput() throws Exception {
        InputStream standardInput = System.in;
        System.setIn(new ByteArrayInputStream("first\nsecond\n".getBytes()));
        try {
            assertEquals("first", new String(PasswordReader.readPassword(System.in, "")));
            assertEquals("second", new String(PasswordReader.readPassword(System.in, "")));
        } finally {
            System.setIn(standardInput);
        }
    }
}
