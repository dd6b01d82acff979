package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class StreamUtilsTest {

    /** The delimiter is stripped where the text ends with it, and text shorter than it is kept as it is. */
    @Test
    void readUntilDelimiterStripsOnlyATrailingDelimiter() throws Exception {
        StringBuffer line = new StringBuffer();
        assertEquals(2, StreamUtils.readUntilDelimiter(new StringReader("ab\r\ncd"), line, "\r\n", false));
        assertEquals("ab", line.toString());

        StringBuffer shortText = new StringBuffer();
        assertEquals(1, StreamUtils.readUntilDelimiter(new StringReader("a"), shortText, "\r\n", false));
        assertEquals("a", shortText.toString());
    }

    /** A stream that ends inside the delimiter keeps what was read and no end-of-stream mark. */
    @Test
    void readUntilDelimiterStopsAtEndOfStreamInsideTheDelimiter() throws Exception {
        StringBuffer text = new StringBuffer();
        assertEquals(2, StreamUtils.readUntilDelimiter(new StringReader("a\r"), text, "\r\n", true));
        assertEquals("a\r", text.toString());
        assertArrayEquals(new byte[] {'a', '\r'},
                StreamUtils.readUntil(new ByteArrayInputStream(new byte[] {'a', '\r'}), new byte[] {'\r', '\n'}, true));
    }
}
