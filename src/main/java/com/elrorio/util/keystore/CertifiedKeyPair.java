package com.elrorio.util.keystore;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * A key pair with the certificate chain of its public key.
 */
public class CertifiedKeyPair {

    public final PrivateKey privateKey;
    public final PublicKey publicKey;
    public final Certificate[] certificates;

    public CertifiedKeyPair(PrivateKey privateKey, PublicKey publicKey, Certificate[] certificates) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.certificates = certificates;
    }
}
