/*
 * Holds one parsed key record: the cipher and KDF types, their options, the public-key blobs and
 * the private-key blob. decrypt replaces that blob in place with the cipher's output, using key
 * data derived from the password.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

class OpenSshNewFormat$Record {
    public final OpenSshNewFormat$CipherType cipherType;
    public final OpenSshNewFormat$KdfType kdfType;
    public final OpenSshNewFormat$Options options;
    public final int keyCount;
    public final byte[][] publicKeyData;
    /**
     * Not final because decrypt overwrites it; before that call it still holds the encrypted
     * bytes.
     */
    public byte[] privateKeysData;

    private OpenSshNewFormat$Record(OpenSshNewFormat$CipherType cipherType, OpenSshNewFormat$KdfType kdfType, OpenSshNewFormat$Options options, int keyCount, byte[][] publicKeyData, byte[] privateKeysData) {
        this.cipherType = cipherType;
        this.kdfType = kdfType;
        this.options = options;
        this.keyCount = keyCount;
        this.publicKeyData = publicKeyData;
        this.privateKeysData = privateKeysData;
    }

    /**
     * Options may be null when the record had an empty options field. A second call would pass the
     * already decrypted blob through the cipher again.
     */
    public void decrypt(String password) throws Exception {
        byte[] keyData = this.cipherType.keyDataFor(password, this.kdfType, this.options);
        this.privateKeysData = this.cipherType.decrypt(this.privateKeysData, keyData);
    }

    OpenSshNewFormat$Record(OpenSshNewFormat$CipherType cipherType, OpenSshNewFormat$KdfType kdfType, OpenSshNewFormat$Options options, int keyCount, byte[][] publicKeyData, byte[] privateKeysData, OpenSshNewFormat$1 ignored) {
        this(cipherType, kdfType, options, keyCount, publicKeyData, privateKeysData);
    }

}
