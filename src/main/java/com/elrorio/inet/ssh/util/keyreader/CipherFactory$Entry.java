/*
 * Holds one cipher registration (a name, a JCE transformation string and a key size) and builds
 * javax.crypto Cipher objects from it. The constructor takes the bare algorithm from the
 * transformation string. The two-argument createCipher passes that algorithm and the key size to
 * an IKeyFactory to get the key, and asks it for an IV as long as the cipher's block size.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory$Entry {

    private final String name;
    private final String algorithm;
    private final String jceName;
    private final int keySize;

    private static final char ALGORITHM_SEPARATOR = '/';

    // Decodes the obfuscated message.
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        while (true) {
            if (chars.length <= pos) {
                keySizeMessage = new String(chars).intern();
                break;
            }
            int key;
            switch (pos % 7) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 57;
                    break;
                case 4:
                    key = 107;
                    break;
                case 5:
                    key = 23;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (97 ^ key));
            pos++;
        }
    }

    public CipherFactory$Entry(String name, String jceName, int keySize) {
        Checks.checkNotNull(name);
        Checks.checkNotNull(jceName);
        // keySizeMessage is a blank final set in the static initializer, which runs when the class
        // is initialised and so before any constructor; keySize is range-checked from a lower
        // bound of 0.
        Checks.checkRange(keySize, 0L, keySizeMessage);
        this.name = name;
        this.jceName = jceName;
        this.keySize = keySize;
        // The algorithm is the text before the first '/', so "AES/CBC/NoPadding" gives "AES"; a
        // jceName with no '/' is used whole.
        int separatorPos = this.jceName.indexOf(ALGORITHM_SEPARATOR);
        algorithm = separatorPos >= 0
                ? this.jceName.substring(0, separatorPos) : this.jceName;
    }

    public String getName() {
        return name;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getJceName() {
        return jceName;
    }

    public int getKeySize() {
        return keySize;
    }

    /**
     * The cipher comes back uninitialised, so the caller must call init before using it.
     */
    public Cipher createCipher() throws
            NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(jceName);
    }

    public Cipher createCipher(IKeyFactory keyFactory, int mode) throws
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(jceName);
        // getInstance must come first because the IV length comes from the cipher's block size;
        // mode is passed unchanged to Cipher.init.
        cipher.init(mode, keyFactory.createKey(algorithm, keySize),
                new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));
        return cipher;
    }

    private static final String keySizeMessage;

}
