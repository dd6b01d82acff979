/*
 * Handles the part of a signature that follows its identifier as one StringCodec byte string
 * holding the blob, while SignatureCodec reads and writes the identifier itself.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RsaSignatureCodec implements SignatureCodec$EntryCodec {

    @Override
    public Signature read(String identifier, InputStream is) throws IOException {
        byte[] blob = StringCodec.readValue(is);
        return new Signature(identifier, blob);
    }

    @Override
    public void write(Signature signature, OutputStream os) throws IOException {
        // The identifier is not written here, because SignatureCodec.write has already put it into
        // the same buffer.
        StringCodec.writeValue(signature.blob, os);
    }
}
