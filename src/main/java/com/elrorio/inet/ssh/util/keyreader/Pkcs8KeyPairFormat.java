package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.keystore.DerKeyPairFormat;
import com.elrorio.util.keystore.PemKeyPairFormat;
import com.elrorio.util.stream.ByteConsumer;
import com.elrorio.util.stream.KeyPairReader;

import java.security.KeyPair;

public class Pkcs8KeyPairFormat implements KeyPairFormat {

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String password) throws FormatException {
        try {
            return KeyPairReader.read(new ByteConsumer(keyPairData), PemKeyPairFormat.createWithDefaultProvider(), DerKeyPairFormat.createWithDefaultProvider());
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }
}
