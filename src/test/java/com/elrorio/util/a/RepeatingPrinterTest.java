package com.elrorio.util.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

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
}
