/*
 * Supplies an RSA key's modulus and exponent, which RsaCodec raises each block with.
 */
package com.elrorio.crypto;

import java.math.BigInteger;

public interface RsaKey {


    String getAlgorithm();

    BigInteger getModulus();

    BigInteger getExponent();

}
