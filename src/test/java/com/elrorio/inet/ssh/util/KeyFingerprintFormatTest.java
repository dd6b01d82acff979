package com.elrorio.inet.ssh.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.interfaces.RSAPublicKey;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Fingerprints of a known key, and the host key store matching a server's key by them. The key
 * type name in the key blob is a lost string, so the MD5 fingerprint is that of a blob with an
 * empty name; the SHA-256 digest's name is lost too.
 */
class KeyFingerprintFormatTest {

    static RSAPublicKey rsaKey(BigInteger modulus) {
        return new RSAPublicKey() {
            public BigInteger getModulus() {
                return modulus;
            }

            public BigInteger getPublicExponent() {
                return BigInteger.valueOf(65537);
            }

            public String getAlgorithm() {
                return null;
            }

            public String getFormat() {
                return null;
            }

            public byte[] getEncoded() {
                return null;
            }
        };
    }

    static final RSAPublicKey KNOWN = rsaKey(BigInteger.ONE.shiftLeft(1023).add(BigInteger.valueOf(12345)));

    @Test
    void md5FingerprintOfKnownKey() {
        assertEquals("40dbfdc32b6acf3a47590afca1369930", KeyFingerprintFormat.format(KNOWN).toLowerCase());
    }

    /** The SHA-256 fingerprint stops on its lost digest name; one in ssh-keygen's form is parsed without its prefix. */
    @Test
    void sha256Fingerprint() {
        assertThrows(IllegalArgumentException.class, () -> KeyFingerprintFormat.formatSha256(KNOWN));
        assertArrayEquals(new BigInteger("7117fff2d0fd294462b3c802b7cb8753579f23f3946b99cf55f38e873f013f10", 16).toByteArray(),
                KeyFingerprintFormat.parseSha256("SHA256:cRf/8tD9KURis8gCt8uHU1efI/OUa5nPVfOOhz8BPxA"));
    }

    @Test
    void hostKeysMatchServerKeyByFingerprint() throws Exception {
        InetAddress host = InetAddress.getLoopbackAddress();
        SshHostKeys keys = new SshHostKeys().put(host, KeyFingerprintFormat.format(KNOWN));
        assertTrue(keys.contains(host, KNOWN));
        assertFalse(keys.contains(host, rsaKey(BigInteger.ONE.shiftLeft(1023).add(BigInteger.ONE))));
        assertThrows(IllegalArgumentException.class, () -> keys.put(host, KNOWN));

        SshHostKeys twoEntries = new SshHostKeys(new SshHostKeys.Entry(host, KNOWN, "md5"), new SshHostKeys.Entry(host, KNOWN, "sha256"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(twoEntries);
        SshHostKeys copy = (SshHostKeys) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(2, copy.keysOf(host).size());
        twoEntries.remove(host, KNOWN);
        assertTrue(twoEntries.keysOf(host).isEmpty());
        assertFalse(twoEntries.contains(host, KNOWN));
    }
}
