package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A private key file format: restores the key pair held in a file's bytes.
 */
public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;
}
