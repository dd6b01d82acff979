/*
 * Parses a reply's status line into a ConnectResponse; writing does nothing. read takes one line
 * through readLine, splits it on single spaces, drops the first token, parses the second as the
 * integer status code and keeps the rest as the reason phrase. After parsing, read stores a new
 * value in the shared MessageCodec state when the ssh Message marker is null.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class ConnectResponseCodec implements Codec<Message> {

    private static final byte[] lineDelimiter;
    private static final String eofMessage;

    @Override
    public Message read(InputStream stream) throws IOException {
        String line = readLine(stream);
        int state = MessageCodec.selectCode();
        Scanner scanner = new Scanner(line).useDelimiter(" ");
        // This discards the first token. If the next token is not an integer, nextInt throws
        // InputMismatchException, and if there is no next token it throws NoSuchElementException.
        scanner.next();
        int statusCode = scanner.nextInt();
        // skip consumes the single space after the code, so "HTTP/1.1 200 Connection established"
        // gives 200 and "Connection established". "HTTP/1.1 200" and "HTTP/1.1 200 " both give an
        // empty phrase.
        String reasonPhrase = scanner.hasNext() ? scanner.skip(" ").nextLine() : "";
        ConnectResponse response = new ConnectResponse(statusCode, reasonPhrase);
        if (com.elrorio.inet.ssh.protocol.messages.Message.getMarker() == null) {
            // state holds selectCode's result, not the raw state: 37 when MessageCodec's state is
            // 0, otherwise 0. So this stores 38 or 1.
            int nextState = state + 1;
            MessageCodec.setState(nextState);
        }
        return response;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
    }

    public static String readLine(InputStream stream) throws IOException {
        // A null result is taken as end of stream and raised as EOFException; otherwise the bytes
        // are decoded as US-ASCII.
        byte[] data = StreamUtils.readUntil(stream, lineDelimiter, false);
        if (data == null) {
            throw new EOFException(eofMessage);
        }
        return new String(data, StandardCharsets.US_ASCII);
    }

    // Decodes the end-of-stream message and sets up the CRLF delimiter
    static {
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int key = 87;
        int index = 0;
        while (true) {
            if (charCount <= index) {
                String value = new String(chars).intern();
                eofMessage = value;
                lineDelimiter = new byte[]{13, 10};
                break;
            }
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
    }
}
