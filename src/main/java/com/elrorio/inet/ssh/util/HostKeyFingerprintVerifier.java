/*
 * Checks a server's host key against a set of known keys held in an SshHostKeys instance,
 * implementing HostKeyVerificationService. The set is supplied once at construction and never
 * replaced; assertKeyValid asks it whether the host and key pair is present, and toString joins a
 * prefix built in the static block with the set's own text.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService$InvalidHostKeyException;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService$OperationException;
import com.elrorio.util.Preconditions;

import java.net.InetAddress;
import java.security.PublicKey;

public class HostKeyFingerprintVerifier implements HostKeyVerificationService {

    private final SshHostKeys knownKeys;
    private static final String toStringPrefix;

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        // A null set is rejected here, so assertKeyValid and toString can use knownKeys without
        // further checks.
        Preconditions.checkNotNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public SshHostKeys getKnownKeys() {
        return this.knownKeys;
    }

    @Override
    public void assertKeyValid(InetAddress host, PublicKey key) throws HostKeyVerificationService$OperationException {
        try {
            if (!this.knownKeys.contains(host, key)) {
                // This exception is thrown inside the try, so the catch below also receives it,
                // and it reaches the caller only as whatever wrap returns, by the same path as any
                // exception raised by contains.
                throw new HostKeyVerificationService$InvalidHostKeyException(host, key);
            }
        } catch (Exception e) {
            throw HostKeyVerificationService$OperationException.wrap(e);
        }
    }

    @Override
    public String toString() {
        return toStringPrefix + this.knownKeys + '}';
    }

    // Decodes the prefix used by toString.
    static {
        // Each character is XORed with 8 combined with a mask picked by its position modulo 7, and
        // the result is interned and kept for toString.
        char[] chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (8 ^ mask));
        }
        toStringPrefix = new String(chars).intern();
    }
}
