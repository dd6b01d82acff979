/*
 * Tunnels a connection through an HTTP proxy. It sends a CONNECT request with the target's host,
 * port and credentials, reads the response, then skips the header lines up to the empty line.
 * After that it hands back the same connection, which now carries the target's bytes. A response
 * outside the 2xx range is raised as an OperationException.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.http.protocol.marshaling.ConnectRequestCodec;
import com.elrorio.inet.proxy.http.protocol.marshaling.ConnectResponseCodec;
import com.elrorio.inet.proxy.http.protocol.marshaling.MessageCodec;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;

/**
 * The HTTP CONNECT protocol, on the codecs of inet.proxy.http.protocol.
 */
public class HttpProxy implements Proxy {

    private static final MessageCodec codec = new MessageCodec(new ConnectResponseCodec(), new ConnectRequestCodec());

    @Override
    public ReadableByteConnection openConnection(ReadableByteConnection connection, TransportAddress target, String user, String password) throws IOException {
        // One input stream wraps the connection for the whole exchange, so the status line and the
        // header lines are read from the same stream.
        InputStream in = new ConnectionInputStream(connection);
        codec.write(new ConnectRequest(target.getHost(), target.getPort(), user, password), new ConnectionOutputStream(connection));
        ConnectResponse response = (ConnectResponse) codec.read(in);
        // the header lines of the response end with an empty line; the tunnel starts after it
        while (!ConnectResponseCodec.readLine(in).isEmpty()) {
        }
        // Integer division keeps only the status class: 200 or 204 give 2 and pass, while 407
        // gives 4 and throws. The headers have already been consumed by this point.
        if (response.statusCode / 100 != 2) {
            throw new OperationException(response.statusCode + " " + response.reasonPhrase);
        }
        // Returned unchanged: after a successful CONNECT the proxy relays bytes between this
        // connection and the target.
        return connection;
    }
}
