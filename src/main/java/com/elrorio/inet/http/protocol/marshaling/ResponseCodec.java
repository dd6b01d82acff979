/*
 * Reads and writes HTTP responses as a status line, a header block and a body. The static
 * readValue and writeValue do the work, and the instance methods only delegate so the class can be
 * used as a Codec<Message>. Reading parses the version, the numeric status and the reason phrase
 * in stream order, then hands the remaining stream to the message as its body.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.ResponseMessage;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ResponseCodec implements Codec<Message> {

    /**
     * Chunk size for body copying: 65536 bytes.
     */
    private static final int bufferSize = 64 * 1024;

    /**
     * Filled with the protocol version, status code and reason phrase in writeValue.
     */
    private static final String statusLineFormat;

    // Decodes the obfuscated format string
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            // Each char is XORed with 38 combined with a mask chosen by its index modulo 7.
            chars[i] ^= 38 ^ (i % 7 == 0 ? 38 : (i % 7 == 1 ? 9 : (i % 7 == 2 ?
                    'W' : (i % 7 == 3 ? 'a' : (i % 7 == 4 ? 2 :
                            (i % 7 == 5 ? 'U' : 'L'))))));
        }
        statusLineFormat = new String(chars).intern();
    }

    public static ResponseMessage readValue(InputStream is) throws IOException {
        String protocolVersion = LineCodec.readStringSpace(StandardCharsets.US_ASCII, is);
        // Parsed as base 10, so "404" becomes 404; a non-numeric token throws
        // NumberFormatException, which is not an IOException.
        int statusCode = Integer.parseInt(LineCodec.readStringSpace(StandardCharsets.US_ASCII, is), 10);
        String reasonPhrase = LineCodec.readStringCRLF(StandardCharsets.US_ASCII, is);
        Header[] headers = HeadersCodec.readValue(is);

        // The stream is not consumed further here; the message receives it as its body.
        return new ResponseMessage(protocolVersion, statusCode, reasonPhrase, headers, is);
    }

    public static void writeValue(ResponseMessage value, OutputStream os) throws IOException {
        String statusLine = String.format(statusLineFormat, value.protocolVersion, value.statusCode,
            value.reasonPhrase);
        LineCodec.writeStringCRLF(statusLine, StandardCharsets.US_ASCII, os);

        HeadersCodec.writeValue(value.headers, os);

        StreamUtils.copy(value.body, os, bufferSize);
    }

    @Override
    public Message read(InputStream is) throws IOException {
        return readValue(is);
    }

    @Override
    public void write(Message response, OutputStream os) throws IOException {
        // Throws ClassCastException for anything other than a ResponseMessage.
        writeValue((ResponseMessage) response, os);
    }

}
