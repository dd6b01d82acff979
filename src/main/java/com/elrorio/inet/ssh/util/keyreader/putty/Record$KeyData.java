/*
 * Carries the three byte arrays made by a key derivation: cipher key, cipher IV and MAC key. They
 * are stored as the given references, not copied.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

public class Record$KeyData {

    public final byte[] cipherKeyData;
    public final byte[] cipherIvKeyData;
    public final byte[] macKeyData;

    public Record$KeyData(byte[] cipherKeyData, byte[] cipherIvKeyData, byte[] macKeyData) {
        this.cipherKeyData = cipherKeyData;
        this.cipherIvKeyData = cipherIvKeyData;
        this.macKeyData = macKeyData;
    }
}
