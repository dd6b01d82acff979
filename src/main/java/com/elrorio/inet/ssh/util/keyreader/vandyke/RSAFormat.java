package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Reads RSA keys from VanDyke key files, laid out as the ssh.com reader reads them. The algorithm
 * name is lost, as in the sibling readers, and reads "".
 */
public class RSAFormat extends VanDykeFormat {

    private static final String algorithmName = "";

    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        DataReader keyReader = new DataReader(new ByteArrayInputStream(dataReader.readStringAsByteArray()));
        BigInteger publicExponent = keyReader.readMpint();
        BigInteger privateExponent = keyReader.readMpint();
        BigInteger modulus = keyReader.readMpint();
        return new KeyPairSpec(record.getAlgorithm(), new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, privateExponent));
    }
}
