/*
 * Checks a byte line reader: how it splits lines, what it returns at end of input, and how it caps
 * line length.
 */
package com.elrorio.util.codec;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class CommonLineReaderTest {

    /**
     * Encodes the text as US-ASCII and sets the longest line the reader returns in one piece.
     */
    private static CommonLineReader reader(String text, int maxLineLength) {
        return new CommonLineReader(new ByteArrayInputStream(text.getBytes(US_ASCII)), maxLineLength);
    }

    @Test
    void readsLinesEndedByCrLfCrOrLf() throws IOException {
        // CRLF, LF and CR each end a line, and the final "four" is returned even though no
        // terminator follows it.
        CommonLineReader reader = reader("one\r\ntwo\nthree\rfour", 100);
        assertEquals("one", reader.readLine(US_ASCII));
        assertEquals("two", reader.readLine(US_ASCII));
        assertEquals("three", reader.readLine(US_ASCII));
        assertEquals("four", reader.readLine(US_ASCII));
        // At end of input the instance readLine gives null, while the static variant throws
        // EOFException.
        assertNull(reader.readLine(US_ASCII));
        assertThrows(EOFException.class, () -> CommonLineReader.readLine(reader, US_ASCII));
    }

    @Test
    void cutsLinesAtTheMaximumLength() throws IOException {
        // With a maximum of 2, "abcde" comes back as "ab", "cd", then "e", so an overlong line is
        // cut into pieces of at most two bytes.
        CommonLineReader reader = reader("abcde\n", 2);
        assertEquals("ab", new String(reader.readLine(), US_ASCII));
        assertEquals("cd", new String(reader.readLine(), US_ASCII));
        assertEquals("e", new String(reader.readLine(), US_ASCII));
        // A negative maximum length is refused when the reader is built.
        assertThrows(IllegalArgumentException.class, () -> reader("", -1));
    }
}
