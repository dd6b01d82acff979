/*
 * Reads a key pair by passing the bytes to Codecs.read, together with PemKeyPairFormat and
 * KeyPairFormat2 instances built by their default-provider factories. The password is ignored, and
 * any exception becomes a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.keystore.KeyPairFormat2;
import com.elrorio.util.keystore.PemKeyPairFormat;
import com.elrorio.util.stream.ByteConsumer;
import com.elrorio.util.stream.Codecs;

import java.security.KeyPair;

public class Pkcs8KeyPairFormat implements KeyPairFormat {

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String password) throws FormatException {
        try {
            return Codecs.read(new ByteConsumer(keyPairData), PemKeyPairFormat.createWithDefaultProvider(), KeyPairFormat2.createWithDefaultProvider());
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }
}
