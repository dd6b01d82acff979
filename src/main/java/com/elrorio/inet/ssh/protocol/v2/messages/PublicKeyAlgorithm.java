package com.elrorio.inet.ssh.protocol.v2.messages;

import java.security.PublicKey;

/**
 * A public key algorithm of SSH: its identifier on the wire, the JCA algorithm of its keys and the digest of its
 * signatures. These names are lost strings (they read ""), so no key or signature name matches one of them.
 */
public enum PublicKeyAlgorithm {
    DSA("", "", "");

    public final String identifier;
    public final String keyAlgorithm;
    public final String signatureAlgorithm;

    PublicKeyAlgorithm(String identifier, String keyAlgorithm, String signatureAlgorithm) {
        this.identifier = identifier;
        this.keyAlgorithm = keyAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * @return the identifier of the algorithm of the key, or {@code null} if none is known
     */
    public static String formatIdentifierFor(PublicKey key) {
        for (PublicKeyAlgorithm algorithm : values()) {
            if (algorithm.keyAlgorithm.equals(key.getAlgorithm())) {
                return algorithm.identifier;
            }
        }
        return null;
    }

    /**
     * @return the signature digest of the algorithm with the identifier, or {@code null} if none is known
     */
    public static String signatureAlgorithmFor(String identifier) {
        for (PublicKeyAlgorithm algorithm : values()) {
            if (algorithm.identifier.equals(identifier)) {
                return algorithm.signatureAlgorithm;
            }
        }
        return null;
    }
}
