/*
 * Describes one JCE cipher and turns derived key and IV bytes into an initialized Cipher wrapped
 * as an Encryption. Lookup goes through the named provider, the given Provider instance or the
 * default providers, depending on the runtime type of provider. JceEncryptionFactory asks the
 * KeyFactory for keyLength key bytes and blockLength IV bytes and hands them to encryptionFor.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A named JCE cipher transformation with its block and key lengths; makes the {@link Encryption}
 * of one direction from the keys a {@link KeyFactory} derives.
 */
public class JceEncryptionFactory$Entry {

    /** The null encryption: the data passes unchanged. */
    public static final JceEncryptionFactory$Entry NONE = new JceEncryptionFactory$Entry("", "", null, 8, 0) {
        // The key, IV and mode are all ignored, and no JCE cipher is looked up. Its block length
        // of 8 still makes JceEncryptionFactory request an 8-byte IV, which goes unused.
        @Override
        protected Encryption encryptionFor(byte[] key, byte[] iv, EncryptionFactory$Mode mode) {
            return Encryption.NULL;
        }
    };

    public final String name;
    public final String algorithm;
    /** A provider name, a Provider instance, or anything else (including null) for the default providers. */
    public final Object provider;
    public final int blockLength;
    public final int keyLength;

    /**
     * Only name and algorithm are checked for null. A null provider falls through to
     * Cipher.getInstance(algorithm) in encryptionFor.
     */
    public JceEncryptionFactory$Entry(String name, String algorithm, Object provider, int blockLength, int keyLength) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        this.provider = provider;
        this.blockLength = blockLength;
        this.keyLength = keyLength;
    }

    /**
     * These overloads only narrow the provider's static type. Both build the same Entry.
     */
    public static JceEncryptionFactory$Entry entryFor(String name, String algorithm, String provider, int blockLength,
                                                      int keyLength) {
        return new JceEncryptionFactory$Entry(name, algorithm, provider, blockLength, keyLength);
    }

    public static JceEncryptionFactory$Entry entryFor(String name, String algorithm, Provider provider, int blockLength,
                                                      int keyLength) {
        return new JceEncryptionFactory$Entry(name, algorithm, provider, blockLength, keyLength);
    }

    /**
     * Lookup and init failures, such as an unknown algorithm or a wrong key size, are thrown
     * unwrapped. JceEncryptionFactory wraps them in EncryptionFactory$OperationException.
     */
    protected Encryption encryptionFor(byte[] key, byte[] iv, EncryptionFactory$Mode mode) throws Exception {
        final Cipher cipher = provider instanceof String ? Cipher.getInstance(algorithm, (String) provider)
                : provider instanceof Provider ? Cipher.getInstance(algorithm, (Provider) provider)
                : Cipher.getInstance(algorithm);
        int opmode = mode == EncryptionFactory$Mode.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        // the key's algorithm is the transformation's first part
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm.split("/")[0]);
        // A positive block length means the cipher takes an IV, and the whole iv array is used as
        // that IV. With zero or less, the cipher is initialized with the key alone.
        if (blockLength > 0) {
            cipher.init(opmode, keySpec, new IvParameterSpec(iv));
        } else {
            cipher.init(opmode, keySpec);
        }
        // The returned object holds one initialized Cipher for its whole life. Successive apply
        // calls therefore continue its state, and data must be passed in stream order.
        return new Encryption() {
            @Override
            public int blockLength() {
                return blockLength;
            }

            @Override
            public void apply(byte[] input, int inputOffset, int length, byte[] output, int outputOffset)
                    throws java.io.IOException {
                try {
                    // update never finalizes the cipher, which lets later packets continue the
                    // same stream. It throws ShortBufferException when output lacks room from
                    // outputOffset, and that is rethrown as IOException.
                    cipher.update(input, inputOffset, length, output, outputOffset);
                } catch (ShortBufferException e) {
                    throw new java.io.IOException(e);
                }
            }
        };
    }
}
