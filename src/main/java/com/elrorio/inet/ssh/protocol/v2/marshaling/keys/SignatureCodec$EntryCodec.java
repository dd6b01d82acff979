package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads or writes a signature body only, since the caller consumes the identifier before read and
 * writes it before write.
 */
public interface SignatureCodec$EntryCodec {
    Signature read(String identifier, InputStream is) throws IOException;

    void write(Signature signature, OutputStream os) throws IOException;
}
