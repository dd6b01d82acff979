package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The direction an {@link Encryption} made by an {@link EncryptionFactory} works in.
 */
public enum EncryptionFactory$Mode {
    ENCRYPTION,
    DECRYPTION
}
