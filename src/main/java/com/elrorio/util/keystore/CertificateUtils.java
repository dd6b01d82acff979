/*
 * Static helpers for keys and X.509 certificates: they report a key's size in bits, copy
 * certificates into a typed X509Certificate array, unwrap a doubly wrapped octet string from one
 * extension, and test signature relations between certificates. Parsing and verification failures
 * become empty arrays or false instead of exceptions.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.CollectionUtils;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Certificate and key utility methods.
 */
public class CertificateUtils {

    /**
     * Gives the RSA modulus length, the DSA prime p length, or the EC field size, all in bits. For
     * example, a 2048-bit RSA modulus gives 2048. Any other key type, including null (it fails
     * every instanceof test), gives 0.
     */
    public static int keySize(Key key) {
        boolean is = key instanceof RSAKey;
        if (is) {
            return ((RSAKey) key).getModulus().bitLength();
        } else {
            is = key instanceof DSAKey;
        }
        if (is) {
            return ((DSAKey) key).getParams().getP().bitLength();
        } else {
            is = key instanceof ECKey;
        }
        if (is) {
            return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
        }
        return 0;
    }

    /**
     * Every element must be an X509Certificate, because copying into the typed array rejects any
     * other certificate type.
     */
    public static X509Certificate[] toX509Array(Certificate... certificates) {
        return CollectionUtils.listOf(certificates).toArray(new X509Certificate[0]);
    }

    /**
     * The extension value is an outer octet string whose content is itself a DER octet string, and
     * both layers are stripped. A missing extension and any parse or cast failure both give an
     * empty array, so callers cannot tell absence from malformed data.
     */
    public static byte[] extensionOctets(X509Certificate certificate) {
        byte[] extension = certificate.getExtensionValue(ObjectIds.octetStringExtension.getId());
        if (extension != null) {
            try {
                byte[] octets = ((ASN1OctetString) ASN1Primitive.fromByteArray(extension)).getOctets();
                return ((DEROctetString) ASN1Primitive.fromByteArray(octets)).getOctets();
            } catch (Exception e) {
                return new byte[0];
            }
        }
        return new byte[0];
    }

    /**
     * Self-signed here means the signature verifies with the certificate's own public key. Any
     * verification exception gives false.
     */
    public static boolean isSelfSigned(X509Certificate cert) {
        try {
            cert.verify(cert.getPublicKey());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The issuer's subject name must match the certificate's issuer name, and the two certificates
     * must differ, so a certificate is never reported as its own issuer. Only then is the
     * signature checked against the issuer's key.
     */
    public static boolean isIssuerOf(X509Certificate issuer, X509Certificate cert) throws Exception {
        if (issuer.getSubjectDN().equals(cert.getIssuerDN()) && !issuer.equals(cert)) {
            try {
                cert.verify(issuer.getPublicKey());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private CertificateUtils() {
    }
}
