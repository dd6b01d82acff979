package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.util.Checks;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed VanDyke key file: the algorithm, the cipher, the header fields, the cipher data, the IV
 * and the key data.
 */
public class Record {

    private final String algorithm;
    private final String cipher;
    private final Map headers;
    private final byte[] cipherData;
    private final byte[] iv;
    private final byte[] keyPairData;

    public Record(String algorithm, String cipher, Map headers, byte[] cipherData, byte[] iv, byte[] keyPairData) {
        Checks.checkNotNull(algorithm);
        Checks.checkNotNull(cipher);
        Checks.checkNotNull(headers);
        Checks.checkNotNull(cipherData);
        Checks.checkNotNull(iv);
        Checks.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.cipher = cipher;
        this.headers = new HashMap(headers);
        this.cipherData = cipherData.clone();
        this.iv = iv.clone();
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * A key stored in the clear carries no IV.
     */
    public boolean isEncrypted() {
        return iv.length > 0;
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }
}
