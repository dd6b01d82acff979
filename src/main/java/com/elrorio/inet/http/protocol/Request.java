/*
 * Holds one HTTP request as passed to HttpClient's verb methods: protocol version, URI, headers,
 * body stream and trailer headers, all fixed at construction and checked non-null. HttpClient
 * reads the headers to frame the body and sends the trailers only when the headers ask for chunked
 * encoding. Closing a Request closes only its body stream, and toString joins the fields with
 * labels from toStringLabels.
 */
package com.elrorio.inet.http.protocol;

import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;

import java.io.InputStream;

public class Request implements AutoCloseable {

    public final String protocolVersion;
    public final String uri;
    public final Headers headers;
    /**
     * Read by HttpClient through a length-limited or chunk-encoding wrapper, or as it is,
     * depending on the headers.
     */
    public final InputStream body;
    /**
     * Used only when the headers declare chunked transfer encoding; otherwise HttpClient never
     * reads them.
     */
    public final Headers trailerHeaders;

    /**
     * The Headers objects and the stream are stored as given, so later changes by the caller to
     * those objects are seen by this Request.
     */
    public Request(String protocolVersion, String uri, Headers headers, InputStream body, Headers trailerHeaders) {
        Preconditions.checkNotNull(protocolVersion);
        this.protocolVersion = protocolVersion;
        Preconditions.checkNotNull(uri);
        this.uri = uri;
        Preconditions.checkNotNull(headers);
        this.headers = headers;
        Preconditions.checkNotNull(body);
        this.body = body;
        Preconditions.checkNotNull(trailerHeaders);
        this.trailerHeaders = trailerHeaders;
    }

    /**
     * Uses an empty trailer Headers, which keeps trailerHeaders non-null for the chunk encoder.
     */
    public Request(String protocolVersion, String uri, Headers headers, InputStream body) {
        this(protocolVersion, uri, headers, body, new Headers());
    }

    /**
     * Closes the body quietly, so close() does not throw and suits try-with-resources; once it
     * runs, HttpClient can no longer read the body.
     */
    @Override
    public void close() {
        StreamUtils.closeQuietly(body);
    }

    /**
     * Version and URI are each followed by an apostrophe, the other fields print through their own
     * toString, and the closing brace ends the text.
     */
    @Override
    public String toString() {
        return toStringLabels[3] +
                protocolVersion + '\'' +
                toStringLabels[1] +
                uri + '\'' +
                toStringLabels[0] +
                headers +
                toStringLabels[4] +
                body +
                toStringLabels[2] +
                trailerHeaders +
                '}';
    }

    /**
     * Five labels, used by toString in the index order 3, 1, 0, 4, 2.
     */
    private static final String[] toStringLabels;

    // Decodes the encoded toString labels, which are packed as length-prefixed parts.
    static {
        String[] values = new String[5];
        java.util.Arrays.fill(values, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\n';
        int position = -1;
        int key = 84;
        boolean lastPart = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            values[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u001a';
            position = -1;
            key = 36;
            lastPart = true;
        }
        toStringLabels = values;
    }
}
