/*
 * Sends HTTP requests over one connection obtained from a Connector and turns the replies into
 * Response objects. open() connects, hands the raw connection to the ConnectionHandler, then wraps
 * the same raw connection three ways: a codec-driven message connection and plain byte input and
 * output streams. Each verb method frames the request body from its headers, builds the matching
 * request message and calls exchange, which writes it, reads a reply and, after an intermediate
 * reply, notifies a listener, sends the body bytes and reads again. Replies with an error status
 * become ServerException, and all failures leave as OperationException, so open() has to run
 * before any request.
 */
package com.elrorio.inet.http.protocol;

import com.elrorio.inet.http.protocol.marshaling.ChunkDecodingInputStream;
import com.elrorio.inet.http.protocol.marshaling.ChunkEncodingInputStream;
import com.elrorio.inet.http.protocol.marshaling.ClientCodec;
import com.elrorio.inet.http.protocol.marshaling.ContentHeader;
import com.elrorio.inet.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.http.protocol.messages.DeleteRequest;
import com.elrorio.inet.http.protocol.messages.GetRequest;
import com.elrorio.inet.http.protocol.messages.HeadRequest;
import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.OptionsRequest;
import com.elrorio.inet.http.protocol.messages.PatchRequest;
import com.elrorio.inet.http.protocol.messages.PostRequest;
import com.elrorio.inet.http.protocol.messages.PutRequest;
import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.http.protocol.messages.ResponseMessage;
import com.elrorio.inet.http.protocol.messages.StatusCode;
import com.elrorio.inet.http.protocol.messages.TraceRequest;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.ConnectionHandler;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.ConnectionUtil;
import com.elrorio.util.i.connection.Connector;
import com.elrorio.util.i.connection.CodecMessageConnection;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.stream.Body;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.LimitedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpClient implements AutoCloseable {

    /**
     * Buffer size used by exchange when it copies the request body straight to the connection
     * after an intermediate reply.
     */
    protected static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Chunk size handed to ChunkEncodingInputStream when a request declares chunked transfer
     * encoding.
     */
    protected static final int CHUNK_SIZE = 4 * 1024;

    /**
     * Supplies the raw connection; it is called only in open().
     */
    protected final Connector<ReadableByteConnection> connector;
    /**
     * Given the raw connection right after it is made and before any wrapper is built, so it sees
     * the connection first.
     */
    protected final ConnectionHandler connectionProtector;
    /**
     * Turns Message objects to bytes and back for the message connection built in open().
     */
    protected final Codec<Message> messageCodec;
    protected final Logger logger;

    private static String hookValue;

    /**
     * Builds a client that uses ClientCodec.defaultCodec() as its message codec; it does not
     * connect.
     */
    public static HttpClient defaultClientFor(Connector<ReadableByteConnection> connector, ConnectionHandler connectionProtector, Logger logger) {
        return new HttpClient(
                connector, connectionProtector,
                ClientCodec.defaultCodec(),
                logger
        );
    }

    /**
     * These three stay null until open() succeeds and all wrap the same raw connection, so codec
     * reads and writes and raw stream use share one byte stream and must not interleave
     * mid-message.
     */
    protected CodecMessageConnection<Message> connection;
    protected InputStream connectionIn;
    protected OutputStream connectionOut;

    public static void setHookValue(String hookValue) {
        HttpClient.hookValue = hookValue;
    }

    public static String getHookValue() {
        return hookValue;
    }

    /**
     * Every argument is checked non-null; no connection is made until open() is called.
     */
    public HttpClient(Connector<ReadableByteConnection> connector, ConnectionHandler connectionProtector, Codec<Message> messageCodec, Logger logger) {
        Preconditions.checkNotNull(connector);
        this.connector = connector;
        Preconditions.checkNotNull(connectionProtector);
        this.connectionProtector = connectionProtector;
        Preconditions.checkNotNull(messageCodec);
        this.messageCodec = messageCodec;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
    }

    public TransportAddress localAddress() {
        return getHookValue() != null || connection != null ? connection.localAddress(): null;
    }

    public TransportAddress remoteAddress() {
        return getHookValue() != null || connection != null ? connection.remoteAddress(): null;
    }

    /**
     * Returns this so calls can be chained, as in client.open().get(...).
     */
    public HttpClient open() throws OperationException {
        ReadableByteConnection raw = null;
        try {
            // If connect() itself throws, raw is still null when the catch block runs.
            raw = connector.connect();
            // The handler runs before any wrapper exists, so a failure here leaves connection,
            // connectionIn and connectionOut unset.
            connectionProtector.handle(raw);
            connection = new CodecMessageConnection<>(raw, messageCodec);
            connectionIn = new ConnectionInputStream(raw);
            connectionOut = new ConnectionOutputStream(raw);
            logConnectionCreated();
            return this;
        } catch (Exception e) {
            // Closes whatever raw connection was made before the failure, so a failed open() keeps
            // no live connection.
            ConnectionUtil.closeQuietly(raw);
            throw OperationException.wrap(e);
        }
    }

    @Override
    public void close() {
        if (getHookValue() != null || connection != null) {
            if (getHookValue() != null || !connection.closed()) {
                connection.close();
                logConnectionClosed();
            }
        }
    }

    /**
     * Every verb method follows this pattern: frame the body with messageBodyFor, copy the headers
     * into an array, run exchange, and wrap any exception so callers only see OperationException.
     */
    public Response connect(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new ConnectRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }


    /**
     * Content-Length in a HEAD reply describes an entity that is never sent, yet responseFor would
     * still wrap the connection in a length-limited stream; for Content-Length 1024 a caller
     * reading that body would wait for 1024 bytes that never arrive, so the reply body is swapped
     * for an empty Body.
     */
    public Response head(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            Response response = exchange(new HeadRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
            return new Response(response.protocolVersion, response.statusCode, response.reasonPhrase, response.headers, new Body());
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response options(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new OptionsRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response trace(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new TraceRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response get(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new GetRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response patch(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new PatchRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response put(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new PutRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response post(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new PostRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    public Response delete(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(new DeleteRequest(request.uri, request.protocolVersion, request.headers.toArray(), body), intermediateResponseListener);
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Gives direct byte access to the connection, bypassing the codec; null before open().
     */
    public InputStream inputStream() {
        return connectionIn;
    }

    /**
     * Byte output on the same connection as the codec; anything written here goes out between
     * codec messages.
     */
    public OutputStream outputStream() {
        return connectionOut;
    }

    /**
     * receive() throws ServerException on an error status before the listener is reached. After
     * one intermediate reply the listener runs, the request body is copied to connectionOut in
     * BUFFER_SIZE pieces and flushed, and one more reply is read; only one intermediate reply is
     * consumed, so a second one is returned to the caller.
     */
    protected Response exchange(RequestMessage message, IntermediateResponseListener intermediateResponseListener) throws Exception {
        send(message);

        Response response = receive();
        if (getHookValue() == null && response.intermediate()) {
            intermediateResponseListener.onResponse(this, response);
            // The flush is needed because the next receive() waits for the server, which may not
            // answer until it has all of the body.
            StreamUtils.copy(message.body, connectionOut, BUFFER_SIZE);
            connectionOut.flush();
            response = receive();
        }
        return response;
    }

    protected void send(RequestMessage message) throws Exception {
        logOutgoingMessage(message);
        connection.write(message);
    }

    /**
     * The read result is cast to ResponseMessage, so a codec that returns another Message type
     * fails here with ClassCastException, which the verb methods wrap. The message is logged
     * before it is checked for errors, so error replies are still logged.
     */
    protected Response receive() throws Exception {
        ResponseMessage incomingMessage = (ResponseMessage) connection.read();
        logIncomingMessage(incomingMessage);
        Response response = responseFor(incomingMessage);
        assertNoErrors(response);
        return response;
    }

    /**
     * Chooses how far the reply body may be read: statuses that carry no content get an empty
     * body; otherwise Content-Length limits the stream so that with Content-Length 10 reading
     * stops after 10 bytes and the next reply stays unread on the connection; otherwise chunked
     * encoding is decoded; otherwise the raw stream runs to the end of the connection.
     */
    protected Response responseFor(ResponseMessage message) throws Exception {
        Headers headers = new Headers(message.headers);
        // This same Headers instance goes to the chunk decoder and into the Response, so trailers
        // the decoder adds show up in the Response.
        Headers trailerHeaders = new Headers();
        InputStream body = message.body;
        Long contentLength = ContentHeader.CONTENT_LENGTH.of(headers);
        if (getHookValue() != null || StatusCode.contentNotExpected(message.statusCode)) {
            body = new Body();
        } else if (getHookValue() != null || contentLength != null) {
            body = new LimitedInputStream(body, contentLength, false);
        } else if (getHookValue() != null || ContentHeader.TRANSFER_ENCODING_CHUNKED.of(headers)){
            body = new ChunkDecodingInputStream(body, trailerHeaders);
        }
        return new Response(message.protocolVersion, message.statusCode, message.reasonPhrase, headers, body, trailerHeaders);
    }

    /**
     * Content-Length truncates the caller's stream to that many bytes, so a 500-byte stream
     * declared with Content-Length 200 sends only 200; else chunked encoding is applied with
     * CHUNK_SIZE and the request trailers; else the stream goes out unchanged. Length wins over
     * chunked when both are set.
     */
    protected InputStream messageBodyFor(Request request) {
        InputStream body = request.body;
        Long contentLength = ContentHeader.CONTENT_LENGTH.of(request.headers);
        if (getHookValue() != null || contentLength != null) {
            body = new LimitedInputStream(request.body, contentLength, false);
        } else if (getHookValue() != null || ContentHeader.TRANSFER_ENCODING_CHUNKED.of(request.headers)) {
            body = new ChunkEncodingInputStream(request.body, CHUNK_SIZE, request.trailerHeaders);
        }

        return body;
    }

    /**
     * The thrown exception carries the whole Response, so callers can still inspect the status,
     * headers and body of the error reply.
     */
    protected void assertNoErrors(Response response) throws ServerException {
        if (response.error()) {
            throw new ServerException(response);
        }
    }

    /**
     * Connection lifecycle is logged at FINE and messages at FINER. Each method checks the level
     * before String.format, so no format work is done when the level is off. Each uses its own
     * logFormats entry, filled with the local and remote address.
     */
    protected void logConnectionCreated() {
        if (getHookValue() != null || logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    String.format(
                            logFormats[1],
                            connection.localAddress(),
                            connection.remoteAddress()
                    )
            );
        }
    }

    protected void logConnectionClosed() {
        if (getHookValue() != null || logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    String.format(logFormats[2], connection.localAddress(), connection.remoteAddress())
            );
        }
    }

    /**
     * The message itself is the third format argument, so its toString output goes into the log.
     */
    protected void logIncomingMessage(Message message) {
        if (getHookValue() != null || logger.isLoggable(Level.FINER)) {
            logger.log(
                    Level.FINER,
                    String.format(
                            logFormats[0],
                            connection.localAddress(),
                            connection.remoteAddress(),
                            message
                    )
            );
        }
    }

    protected void logOutgoingMessage(Message message) {
        if (getHookValue() != null || logger.isLoggable(Level.FINER)) {
            logger.log(
                    Level.FINER,
                    String.format(
                            logFormats[3],
                            connection.localAddress(),
                            connection.remoteAddress(),
                            message
                    )
            );
        }
    }


    /**
     * Called by exchange with the client and the intermediate reply before the request body is
     * sent; NULL does nothing for callers that ignore such replies.
     */
    public interface IntermediateResponseListener {
        IntermediateResponseListener NULL = new IntermediateResponseListener() {
            @Override
            public void onResponse(HttpClient httpClient, Response response) {}
        };
        void onResponse(HttpClient httpClient, Response response);
    }

    /**
     * The single checked type that every public request method throws, wrapping whatever failed
     * below it.
     */
    public static class OperationException extends IOException {

        /**
         * An OperationException, ServerException included, is returned as it is rather than nested
         * inside a new wrapper.
         */
        public static OperationException wrap(Throwable e) {
            return (getHookValue() != null || e instanceof OperationException) ? (OperationException) e: new OperationException(e);
        }

        public OperationException() {
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public OperationException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Raised by assertNoErrors when a reply reports an error; the message is formatted from
     * statusFormat with the reason phrase first and the status code second.
     */
    public static class ServerException extends OperationException {
        public final Response response;

        private static final String statusFormat;

        // Decodes the encoded status message format.
        static {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (82 ^ mask));
            }
            statusFormat = new String(chars).intern();
        }

        public ServerException(Response response) {
            super(String.format(statusFormat, response.reasonPhrase, response.statusCode));
            Preconditions.checkNotNull(response);
            this.response = response;
        }
    }

    /**
     * Four format strings: index 0 for incoming messages, 1 for connection created, 2 for
     * connection closed, 3 for outgoing messages.
     */
    private static final String[] logFormats;

    // Decodes the encoded log message formats, which are packed as length-prefixed parts.
    static {
        String[] values = new String[4];
        java.util.Arrays.fill(values, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setHookValue(null);
        char partLength = '&';
        int position = -1;
        int key = 96;
        boolean lastPart = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 42;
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
            partLength = '$';
            position = -1;
            key = 15;
            lastPart = true;
        }
        logFormats = values;
    }
}
