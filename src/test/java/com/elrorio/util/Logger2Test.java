/*
 * Checks a logger's level filter by writing through two loggers into one shared in-memory buffer.
 * A logger built without a level prints an error and an info message but drops a debug one. A
 * logger built at error level drops a warning.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class Logger2Test {

    /** Messages at the logger's level or more severe are printed; less severe ones and debug messages are not. */
    @Test
    void levelDecidesWhatIsPrinted() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Logger2 logger = new Logger2(new PrintStream(out, true));
        logger.error("disk full");
        logger.info("connected");
        logger.log(Level2.DEBUG, "detail");
        // This logger writes to the same buffer, so "slow" being absent afterwards shows that the
        // error-level logger dropped the warning.
        Logger2 errorsOnly = new Logger2(Level2.ERROR, new PrintStream(out, true));
        errorsOnly.warn("slow");

        assertTrue(out.toString().contains("disk full"));
        assertTrue(out.toString().contains("connected"));
        assertFalse(out.toString().contains("detail"));
        assertFalse(out.toString().contains("slow"));
    }
}
