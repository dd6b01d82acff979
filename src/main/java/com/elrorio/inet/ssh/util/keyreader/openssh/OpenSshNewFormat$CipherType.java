package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher named in a key file of the new OpenSSH format, looked up in the global
 * {@link CipherFactory}. A key stored in the clear has no key derivation options, gets no key
 * data and is not decrypted.
 */
class OpenSshNewFormat$CipherType {

    private final String name;

    private OpenSshNewFormat$CipherType(String name) {
        this.name = name;
    }

    static OpenSshNewFormat$CipherType forName(String name) {
        return new OpenSshNewFormat$CipherType(name);
    }

    /**
     * Returns the cipher key followed by the IV, derived from the password.
     */
    byte[] keyDataFor(String password, OpenSshNewFormat$KdfType kdfType, OpenSshNewFormat$Options options) throws Exception {
        if (options == null) {
            return new byte[0];
        }
        CipherFactory ciphers = CipherFactory.getGlobalInstance();
        int length = ciphers.getKeySize(name) + ciphers.createCipher(name).getBlockSize();
        return kdfType.keyFor(password, options, length);
    }

    byte[] decrypt(byte[] data, final byte[] keyData) throws Exception {
        if (keyData.length == 0) {
            return data;
        }
        CipherFactory ciphers = CipherFactory.getGlobalInstance();
        final int keySize = ciphers.getKeySize(name);
        IKeyFactory keys = new IKeyFactory() {
            @Override
            public Key createKey(String algorithm, int size) {
                return new SecretKeySpec(keyData, 0, size, algorithm);
            }

            @Override
            public byte[] createIv(int size) {
                return Arrays.copyOfRange(keyData, keySize, keySize + size);
            }
        };
        return ciphers.createDecipher(name, keys).doFinal(data);
    }

    @Override
    public String toString() {
        return name;
    }
}
