package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    /** A character that breaks a partial match may itself start the delimiter. */
    @Test
    void readUntilDelimiterFindsADelimiterStartingAtTheBreakingCharacter() throws Exception {
        StringBuffer text = new StringBuffer();
        StreamUtils.readUntilDelimiter(new StringReader("a\r\r\nb"), text, "\r\n", false);
        assertEquals("a\r", text.toString());
        assertArrayEquals(new byte[] {'a', '\r'},
                StreamUtils.readUntil(new ByteArrayInputStream("a\r\r\nb".getBytes()), new byte[] {'\r', '\n'}, false));
    }

    /** Text that fails to reach its file when the writer flushes is reported, not only logged. */
    @Test
    void writeAndCloseReportsAFailedFlush() {
        OutputStream failing = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        assertThrows(IOException.class, () -> StreamUtils.writeAndClose("text", new OutputStreamWriter(failing)));
    }

    /** A file is uploaded to an HTTP URL: the body reaches the server and its answer is read. */
    @Test
    void copyFileToUrlUploadsOverHttp(@TempDir Path folder) throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().transferTo(received);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            File file = Files.writeString(folder.resolve("upload.txt"), "payload").toFile();
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            assertEquals(7, StreamUtils.copyFileToUrl(file, url));
            assertEquals("payload", received.toString());
        } finally {
            server.stop(0);
        }
    }
}
