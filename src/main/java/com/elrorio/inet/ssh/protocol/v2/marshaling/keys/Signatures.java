/*
 * Creates a JCA Signature for an algorithm name, choosing the lookup by target's type: a provider
 * name, a Provider object, or else the default provider search.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import java.security.Provider;
import java.security.Signature;

public class Signatures {

    public static Signature signatureFor(String algorithm, Object target) throws Exception {
        return target instanceof String ? Signature.getInstance(algorithm, (String) target) : target instanceof Provider ? Signature.getInstance(algorithm, (Provider) target) : Signature.getInstance(algorithm);
    }

    private Signatures() {
    }
}
