/*
 * Turns a key-pair deserializer into one that yields KeyPairRecord values. read hands the stream
 * to the wrapped reader and wraps the result with an empty certificate chain and the current time.
 * A null key pair from the wrapped reader is rejected by the KeyPairRecord constructor, and its
 * IOExceptions pass through unchanged.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ObjectDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;

public class KeyPairRecordReader implements ObjectDeserializer<KeyPairRecord> {

    ////////////////
    // Properties //
    ////////////////

    private final ObjectDeserializer<KeyPair> reader;


    //////////////////
    // Constructors //
    //////////////////

    public KeyPairRecordReader(ObjectDeserializer<KeyPair> reader) {
        Preconditions.checkNotNull(reader);
        this.reader = reader;
    }


    /////////////
    // Methods //
    /////////////

    @Override
    public KeyPairRecord read(final InputStream input) throws IOException {
        KeyPair keyPair = reader.read(input);
        return new KeyPairRecord(keyPair);
    }
}
