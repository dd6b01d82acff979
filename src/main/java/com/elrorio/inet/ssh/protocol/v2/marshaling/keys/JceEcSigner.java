/*
 * Signs and verifies ECDSA data through java.security.Signature. EcSignatures chooses the
 * algorithm from the key's curve field size and initialises the engine with the key. The
 * identifier passed to sign is only copied onto the result, and verification ignores the
 * signature's identifier. Signature blobs pass to and from the engine exactly as given, with no
 * conversion to another form here.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public class JceEcSigner implements Signer {

    /**
     * Handed to EcSignatures each time an engine is created.
     */
    private final Object provider;

    public JceEcSigner(Object provider) {
        this.provider = provider;
    }


    @Override
    public Signature sign(byte[] data, String identifier, PrivateKey key) throws Exception {
        // The engine comes back already initialised for signing with key, so update can be called
        // directly.
        java.security.Signature signature = EcSignatures.signatureFor(key, provider);

        signature.update(data);

        byte[] blob = signature.sign();

        return new Signature(identifier, blob);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        // The engine comes back already initialised for verification, with a hash chosen from the
        // key's curve rather than from signature.identifier.
        java.security.Signature verifier = EcSignatures.signatureFor(key, provider);
        try {
            verifier.update(data);

            // A false result becomes an InvalidSignatureException. Exceptions from update or
            // verify go straight to the catch.
            if (verifier.verify(signature.blob)) {
                return;
            }

            throw new Signer.InvalidSignatureException();
        }
        catch (Exception e) {
            // passThrough returns its argument, so the original exception is rethrown unchanged.
            throw passThrough(e);
        }
    }

    @Override
    public String toString() {
        // Returns the fixed text set by the static initializer; no instance state appears in it.
        return description;
    }

    private static Exception passThrough(Exception e) { return e; }

    private static final String description;

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 76;
        for (; length > index; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ (key ^ mask)));
        }
        description = new String(chars).intern();
    }
}
