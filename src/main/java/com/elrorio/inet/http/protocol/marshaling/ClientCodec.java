/*
 * Client-side codec: read decodes an incoming response with the ResponseCodec, and write encodes
 * an outgoing message with the RequestCodec. The constructor stores both codecs as given, without
 * null checks, and defaultCodec builds them fresh.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClientCodec implements Codec<Message> {

    public static ClientCodec defaultCodec() {
        return new ClientCodec(new ResponseCodec(), Requests.init(new RequestCodec()));
    }

    private final ResponseCodec responseCodec;
    private final RequestCodec requestCodec;

    public ClientCodec(ResponseCodec responseCodec, RequestCodec requestCodec) {
        this.responseCodec = responseCodec;
        this.requestCodec = requestCodec;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        return responseCodec.read(in);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        this.requestCodec.write(message, out);
    }
}
