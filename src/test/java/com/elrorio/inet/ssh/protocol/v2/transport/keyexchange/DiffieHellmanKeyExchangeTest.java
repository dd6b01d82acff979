/*
 * Builds a client and a server DiffieHellmanKeyExchange over the same fixed group, gives each a
 * key pair generated here, and has each compute the shared secret from its own private x and the
 * peer's public y. Both secrets must agree, and must equal the JCE KeyAgreement result written as
 * an SSH mpint, so computeSharedSecret returns the encoded form, not raw bytes. A second test
 * checks that the text of a KeyExchangeResult and of the KeyFactory it yields shows neither the
 * secret nor the hash.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.util.stream.ByteQueue;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client's and the server's side of a Diffie-Hellman key exchange, both made of {@link DiffieHellmanKeyExchange}.
 * The key pairs are made here: the exchange's own key algorithm name is a lost string.
 */
class DiffieHellmanKeyExchangeTest {

    @Test
    void bothSidesComputeOneSecret() throws Exception {
        DiffieHellmanGroup group = DiffieHellmanGroup.GROUP_14;
        // The codec function passes its argument through unchanged, so no messages are registered,
        // and the empty body makes an anonymous subclass.
        DiffieHellmanKeyExchange client = new DiffieHellmanKeyExchange(codec -> codec, group.p, group.g, "SHA-256", null) {};
        DiffieHellmanKeyExchange server = new DiffieHellmanKeyExchange(codec -> codec, group.p, group.g, "SHA-256", null) {};
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        // Both pairs come from one generator set to the group's p and g, so they share the
        // exchanges' group.
        generator.initialize(new DHParameterSpec(group.p, group.g));
        KeyPair clientKeys = generator.generateKeyPair();
        KeyPair serverKeys = generator.generateKeyPair();
        assertTrue(client.keyPairValid(clientKeys));

        // Each side passes its private exponent x and the peer's public value y.
        byte[] clientSecret = client.computeSharedSecret(x(clientKeys), y(serverKeys));
        byte[] serverSecret = server.computeSharedSecret(x(serverKeys), y(clientKeys));

        assertArrayEquals(clientSecret, serverSecret);
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(clientKeys.getPrivate());
        agreement.doPhase(serverKeys.getPublic(), true);
        ByteQueue expected = new ByteQueue();
        // generateSecret gives unsigned big-endian bytes; BigInteger(1, ...) keeps the value
        // positive, and MpintCodec adds the length prefix and a 0x00 byte when the top bit is set.
        MpintCodec.writeValue(new BigInteger(1, agreement.generateSecret()), expected);
        assertArrayEquals(expected.toByteArray(), clientSecret);

        // the elliptic-curve exchange names its key agreement by a lost string, so it stops there
        KeyPairGenerator ecGenerator = KeyPairGenerator.getInstance("EC");
        ecGenerator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ecKeys = ecGenerator.generateKeyPair();
        EcDiffieHellmanKeyExchange ec = new EcDiffieHellmanKeyExchange("", null);
        assertThrows(java.security.NoSuchAlgorithmException.class, () -> ec.computeSharedSecret(ecKeys, ecKeys.getPublic()));
    }

    @Test
    void resultTextHoldsNoKeyMaterial() throws Exception {
        // An mpint with length 2 and value bytes 17 and 34.
        byte[] secret = {0, 0, 0, 2, 17, 34};
        byte[] hash = {51, 68, 85};
        KeyExchangeResult result = new KeyExchangeResult(new MessageDigestAdapter(MessageDigest.getInstance("SHA-256")), secret, hash, null);
        // Both the result and the KeyFactory it derives, here with session id {9}, are checked.
        for (String text : new String[] {result.toString(), result.asKeyFactory(new byte[] {9}).toString()}) {
            // Arrays.toString gives "[0, 0, 0, 2, 17, 34]", the text a toString printing the array
            // would contain.
            assertFalse(text.contains(Arrays.toString(secret)));
            assertFalse(text.contains(Arrays.toString(hash)));
        }
    }

    private static BigInteger x(KeyPair keys) {
        return ((DHPrivateKey) keys.getPrivate()).getX();
    }

    private static BigInteger y(KeyPair keys) {
        return ((DHPublicKey) keys.getPublic()).getY();
    }
}
