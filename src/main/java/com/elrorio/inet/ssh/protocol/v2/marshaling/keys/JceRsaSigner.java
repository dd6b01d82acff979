/*
 * Signs and verifies RSA signatures through java.security.Signature with the provider given at
 * construction. As in the DSA signer, the algorithm is built by formatting a pattern with the hash
 * that PublicKeyAlgorithm derives from the identifier. Signing returns the engine's bytes labelled
 * with the passed identifier. Before verifying, adjust can left-pad a received blob with zero
 * bytes so that a blob shorter than the modulus reaches verify at full length.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.ArrayUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

public class JceRsaSigner implements Signer
{

    private final Object provider;

    public JceRsaSigner(Object provider) {
        this.provider = provider;
    }


    @Override
    public Signature sign(byte[] data, String identifier, PrivateKey key) throws Exception {
        java.security.Signature signature = createSignature(identifier);

        signature.initSign(key);
        signature.update(data);

        byte[] blob = signature.sign();
        return new Signature(identifier, blob);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        java.security.Signature verifier = createSignature(signature.identifier);
        // The data is fed before the blob is adjusted; adjust changes only the signature bytes,
        // never the signed data.
        verifier.initVerify(key);
        verifier.update(data);

        // The modulus length comes from key, so key must be an RSAKey whenever padding applies.
        byte[] blob = adjust(signature.blob, key);
        try {
            if (verifier.verify(blob)) {
                return;
            }

            throw new Signer.InvalidSignatureException();
        }
        catch (Exception e) {
            // passThrough returns its argument, so the original exception, including the
            // InvalidSignatureException above, is rethrown unchanged.
            throw passThrough(e);
        }
    }

    private java.security.Signature createSignature(String identifier) throws Exception {
        // The single format argument is the hash name for the identifier; the same identifier
        // therefore always yields the same algorithm name.
        String algorithm = String.format(signatureFormat, new Object[] { PublicKeyAlgorithm.signatureAlgorithmFor(identifier) });

        return Signatures.signatureFor(algorithm, provider);
    }

    // left-pads a signature shorter than the RSA modulus
    public byte[] adjust(byte[] blob, PublicKey key) {
        // The blob is padded only when the array from PublicKeyCodec$Entry.getSharedStrings is
        // non-null and key is an RSAKey. When the array is null, the blob is returned as is after
        // the modulus is read.
        String[] shared = PublicKeyCodec$Entry.getSharedStrings();
        if (shared != null && !(key instanceof RSAKey)) {
            return blob;
        }
        int bitLength = ((RSAKey)key).getModulus().bitLength();

        if (shared == null) {
            return blob;
        }
        // Both lengths are compared in bits.
        int length = blob.length * 8;

        if (length < bitLength) {
            // Example: a 2048-bit modulus and a 255-byte blob give 2040 < 2048 bits, so padding =
            // 8 / 8 = 1 and the result is 256 bytes. With a 2047-bit modulus, integer division
            // gives padding 0 and the length stays the same.
            int padding = (bitLength - length) / 8;
            byte[] padded = new byte[blob.length + padding];
            // New Java arrays are zero-filled, so the padding bytes are 0x00 and the blob sits
            // right-aligned after them.
            return ArrayUtils.copy(blob, 0, padded, padding, blob.length);
        }

        // A blob whose bit length is at least the modulus bit length is returned unchanged.
        return blob;
    }

    private static Exception passThrough(Exception e) { return e; }

    private static final String signatureFormat;

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 25;
        for (; length > index; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ (key ^ mask)));
        }
        signatureFormat = new String(chars).intern();
    }
}
