/*
 * Signs and verifies DSA signatures through java.security.Signature, using the provider given at
 * construction. The JCA algorithm name comes from formatting a fixed pattern with the hash name
 * that PublicKeyAlgorithm derives from an SSH identifier; Signatures.signatureFor then resolves
 * that name. Signing labels every result with the DSA identifier, while verification takes the
 * identifier from the signature being checked.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public class JceDsaSigner implements Signer {

    /**
     * Passed unchanged to Signatures.signatureFor each time a Signature object is created.
     */
    private final Object provider;

    public JceDsaSigner(Object provider) {
        this.provider = provider;
    }


    @Override
    public Signature sign(byte[] data, String identifier, PrivateKey key) throws Exception {
        // The passed identifier only selects the hash. The returned signature is labelled with the
        // DSA identifier whatever value was passed in.
        java.security.Signature signature = createSignature(identifier);

        signature.initSign(key);
        signature.update(data);

        byte[] blob = signature.sign();

        return new Signature(PublicKeyAlgorithm.DSA.identifier, blob);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        // The hash follows the signature's own identifier, not the key, so the identifier must
        // name the same hash the signer used.
        java.security.Signature verifier = createSignature(signature.identifier);
        try {
            verifier.initVerify(key);
            verifier.update(data);

            // A false result becomes an InvalidSignatureException. A blob the engine cannot parse
            // can instead make verify throw a SignatureException, which reaches the catch below.
            if (verifier.verify(signature.blob)) {
                return;
            }

            throw new Signer.InvalidSignatureException();
        }
        catch (Exception e) {
            // passThrough returns its argument, so the original exception is rethrown unchanged,
            // including the InvalidSignatureException thrown just above.
            throw passThrough(e);
        }
    }

    private java.security.Signature createSignature(String identifier) throws Exception {
        // The pattern takes exactly one argument, the hash name for the identifier; the formatted
        // string is the algorithm name handed to the provider.
        String algorithm = String.format(signatureFormat, new Object[] { PublicKeyAlgorithm.signatureAlgorithmFor(identifier) });
        return Signatures.signatureFor(algorithm, provider);
    }

    private static Exception passThrough(Exception e) { return e; }

    private static final String signatureFormat;

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 85;
        for (; length > index; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 101;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ (key ^ mask)));
        }
        signatureFormat = new String(chars).intern();
    }
}
