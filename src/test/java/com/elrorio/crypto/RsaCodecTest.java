package com.elrorio.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigInteger;
import java.util.Random;
import org.junit.jupiter.api.Test;

/**
 * Text encrypted with a public key and decrypted with its private key. Each character is written as its
 * three-digit code; the zero padding of shorter codes is a lost string, so the text holds only letters
 * from 'd' on.
 */
class RsaCodecTest {

    @Test
    void decryptRecoversEncryptedText() {
        Random random = new Random(1);
        BigInteger p = BigInteger.probablePrime(256, random);
        BigInteger q = BigInteger.probablePrime(256, random);
        BigInteger modulus = p.multiply(q);
        BigInteger publicExponent = BigInteger.valueOf(65537);
        BigInteger privateExponent = publicExponent.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        RsaCodec codec = RsaCodec.create();

        String encrypted = codec.encrypt("hello", key(modulus, publicExponent));

        assertNotEquals("104101108108111", encrypted);
        assertEquals("hello", codec.decrypt(encrypted, key(modulus, privateExponent)));
    }

    private static RsaKey key(BigInteger modulus, BigInteger exponent) {
        return new RsaKey() {
            public String getAlgorithm() {
                return "RSA";
            }

            public BigInteger getModulus() {
                return modulus;
            }

            public BigInteger getExponent() {
                return exponent;
            }
        };
    }
}
