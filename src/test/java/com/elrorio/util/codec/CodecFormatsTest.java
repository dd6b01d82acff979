/*
 * Checks two byte formats. The first is a length-prefixed slice writer whose prefix holds lengths
 * up to 65535. The second is a key-value map format with a configurable separator, which must read
 * back what it writes and also read text written by hand.
 */
package com.elrorio.util.codec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import org.junit.jupiter.api.Test;

class CodecFormatsTest {

    @Test
    void lengthPrefixedWritersRefuseWhatTheShortPrefixCannotHold() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 65535 payload bytes plus a two-byte length prefix give 65537 bytes, so 65535 is the
        // largest length accepted. One byte more is refused in both byte orders.
        ByteArrayFormat.writeSlice(new byte[65535], 0, 65535, out);
        assertEquals(65537, out.size());
        assertThrows(IllegalArgumentException.class,
                () -> ByteArrayFormat.writeSlice(new byte[65536], 0, 65536, new ByteArrayOutputStream()));
        assertThrows(IllegalArgumentException.class,
                () -> ByteArrayFormat.writeSliceLittleEndian(new byte[65536], 0, 65536, new ByteArrayOutputStream()));
    }

    @Test
    void propertyMapReadsWhatItWritesEmptyValuesAndLongSeparators() throws IOException {
        PropertyMapFormat format = new PropertyMapFormat(UTF_8, "::");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The keys contain a colon and a backslash, and one value is empty while another holds a
        // newline. All of these must survive the round trip unchanged.
        format.write(Map.of("a", "", "c:\\dir", "one\ntwo"), out);
        assertEquals(Map.of("a", "", "c:\\dir", "one\ntwo"), format.read(new ByteArrayInputStream(out.toByteArray())));
        // With the two-character separator, "x::" followed by a newline gives x an empty value
        // rather than dropping the entry.
        assertEquals(Map.of("k", "v", "x", ""),
                format.read(new ByteArrayInputStream("k::v\nx::\n".getBytes(UTF_8))));
        // A one-character separator with nothing after it also yields an empty value.
        assertEquals(Map.of("k", ""), new PropertyMapFormat(UTF_8, "=")
                .read(new ByteArrayInputStream("k=\n".getBytes(UTF_8))));
    }
}
