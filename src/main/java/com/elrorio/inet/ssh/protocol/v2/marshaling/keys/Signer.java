/*
 * Declares how to sign raw bytes with a private key under a named signature algorithm, and how to
 * check a Signature against a public key, with a nested checked exception for signature failures.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.Tagged;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface Signer {

    Signature sign(byte[] data, String signatureAlg, PrivateKey key) throws Exception;

    void assertSignatureValid(byte[] data, PublicKey publicKey, Signature signature) throws Exception;

    @Tagged
    class InvalidSignatureException extends Exception {

        private static final String message = "";

        /**
         * Every instance carries the same fixed message from the static constant, so no detail
         * about the failing input travels with it.
         */
        public InvalidSignatureException() {
            super(message);
        }
    }
}
