/*
 * Pairs request decoding with response encoding for the server side of a connection: read parses
 * incoming requests, and write serializes outgoing responses. defaultCodec wires in a RequestCodec
 * loaded with the standard method table.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServerCodec implements Codec<Message> {

    private final RequestCodec requestCodec;
    private final ResponseCodec responseCodec;

    public static ServerCodec defaultCodec() {
        // Requests.init fills the fresh RequestCodec with the nine standard entries before use.
        return new ServerCodec(Requests.init(new RequestCodec()), new ResponseCodec());
    }

    public ServerCodec(RequestCodec requestCodec, ResponseCodec responseCodec) {
        // Both codecs are checked non-null, so read and write never dereference null.
        Preconditions.checkNotNull(requestCodec);
        this.requestCodec = requestCodec;

        Preconditions.checkNotNull(responseCodec);
        this.responseCodec = responseCodec;
    }

    @Override
    public Message read(InputStream is) throws IOException {
        return requestCodec.read(is);
    }

    @Override
    public void write(Message value, OutputStream os) throws IOException {
        responseCodec.write(value, os);
    }

}
