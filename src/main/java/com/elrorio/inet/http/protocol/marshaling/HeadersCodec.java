/*
 * Parses and writes a block of HTTP-style headers as US-ASCII lines ending in CRLF, with LineCodec
 * handling the line framing. readValue collects name/value pairs in mutable HeaderBuilder entries,
 * so that folded continuation lines can be appended to the most recent header, and turns them into
 * Header objects once the block ends. writeValue writes one formatted line per header and then an
 * empty line, which is the blank line that stops readValue.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

public class HeadersCodec {

    private static final String headerFormat;

    // decodes the format string used to write a header line
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 94;
                    break;
                case 5:
                    key = 12;
                    break;
                default:
                    key = 81;
                    break;
            }
            // Each char is XORed with 21 combined with a key chosen by its index modulo 7, so the
            // key pattern repeats every seven chars.
            chars[i] = (char) (chars[i] ^ (21 ^ key));
        }
        headerFormat = new String(chars).intern();
    }

    public static Header[] readValue(InputStream stream) throws IOException {
        List<HeaderBuilder> builders = new LinkedList();

        // The loop stops at the first empty line or when the stream is exhausted (a null line).
        // Any other line extends the last header, is skipped, or starts a new header.
        while (true) {
            String line = LineCodec.readStringCRLF(StandardCharsets.US_ASCII, stream);
            if (line != null) {
                int length = line.length();
                if (length > 0) {
                    // a line starting with whitespace continues the previous header
                    if (builders.size() > 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
                        HeaderBuilder header = builders.get(builders.size() - 1);
                        // The trimmed text is appended with no separator, so "X: a" followed by "
                        // b" yields the value "ab". A leading-whitespace line that comes before
                        // any header falls through to the colon branch instead.
                        header.value.append(line.trim());
                    } else {
                        int index = line.indexOf(':');
                        // a line without a colon holds no header
                        if (index == -1) {
                            continue;
                        }
                        // Splitting at the first colon keeps later colons in the value, so "Host:
                        // a:80" gives the name "Host" and the value "a:80".
                        String name = line.substring(0, index).trim();
                        String value = line.substring(index + 1).trim();
                        HeaderBuilder header = new HeaderBuilder(name, value);
                        builders.add(header);
                    }
                    continue;
                }
            }
            break;
        }

        Header[] headers = new Header[builders.size()];
        int i = 0;
        for (HeaderBuilder builder : builders) {
            headers[i++] = builder.build();
        }

        return headers;
    }

    public static void writeValue(Header[] headers, OutputStream stream) throws IOException {
        for (Header header : headers) {
            LineCodec.writeStringCRLF(String.format(headerFormat, header.name, header.value), StandardCharsets.US_ASCII, stream);
        }
        // The closing CRLF marks the end of the block, so an empty array still writes this blank
        // line.
        LineCodec.writeCRLF(stream);
    }

    private HeadersCodec() {
    }

    static class HeaderBuilder {
        public final String          name;
        public final StringBuilder   value;

        private HeaderBuilder(String name, String value) {
            this.name = name;
            this.value = new StringBuilder(value);
        }

        public Header build() {
            return new Header(name, value.toString());
        }
    }
}
