package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Provider;

import javax.crypto.spec.SecretKeySpec;

/**
 * A named JCE MAC algorithm with the length of the MAC sent (the digest may be truncated to it) and of its key;
 * makes the {@link Mac} of one direction from the key a {@link KeyFactory} derives.
 */
public class JceMacFactory$Entry {

    /** The null MAC: no MAC is sent or checked. */
    public static final JceMacFactory$Entry NONE = new JceMacFactory$Entry("", "", null, 0, 0) {
        @Override
        protected Mac macFor(byte[] key) {
            return Mac.NULL;
        }
    };

    public final String name;
    public final String algorithm;
    /** A provider name, a Provider instance, or anything else (including null) for the default providers. */
    public final Object provider;
    public final int digestLength;
    public final int keyLength;

    public JceMacFactory$Entry(String name, String algorithm, Object provider, int digestLength, int keyLength) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        this.provider = provider;
        this.digestLength = digestLength;
        this.keyLength = keyLength;
    }

    public static JceMacFactory$Entry entryFor(String name, String algorithm, String provider, int digestLength,
                                               int keyLength) {
        return new JceMacFactory$Entry(name, algorithm, provider, digestLength, keyLength);
    }

    public static JceMacFactory$Entry entryFor(String name, String algorithm, Provider provider, int digestLength,
                                               int keyLength) {
        return new JceMacFactory$Entry(name, algorithm, provider, digestLength, keyLength);
    }

    protected Mac macFor(byte[] key) throws Exception {
        final javax.crypto.Mac mac = provider instanceof String ? javax.crypto.Mac.getInstance(algorithm, (String) provider)
                : provider instanceof Provider ? javax.crypto.Mac.getInstance(algorithm, (Provider) provider)
                : javax.crypto.Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return new Mac() {
            @Override
            public int digestLength() {
                return digestLength;
            }

            @Override
            public void apply(byte[] sequenceNumber, byte[] data, int offset, int length, OutputStream stream)
                    throws Mac$OperationException {
                try {
                    stream.write(macOf(sequenceNumber, data, offset, length), 0, digestLength);
                } catch (IOException e) {
                    throw new Mac$OperationException(e);
                }
            }

            @Override
            public void assertMacValid(byte[] sequenceNumber, byte[] data, int offset, int length, byte[] expected)
                    throws Mac$OperationException {
                byte[] actual = java.util.Arrays.copyOf(macOf(sequenceNumber, data, offset, length), digestLength);
                if (!MessageDigest.isEqual(actual, expected)) {
                    throw new Mac$InvalidMacException();
                }
            }

            // the MAC of the packet's sequence number followed by the packet
            private synchronized byte[] macOf(byte[] sequenceNumber, byte[] data, int offset, int length) {
                mac.update(sequenceNumber);
                mac.update(data, offset, length);
                return mac.doFinal();
            }
        };
    }
}
