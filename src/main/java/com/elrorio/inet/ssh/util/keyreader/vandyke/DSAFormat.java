package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Reads DSA keys from VanDyke key files, laid out as the ssh.com reader reads them. The algorithm
 * name is lost, as in the sibling readers, and reads "".
 */
public class DSAFormat extends VanDykeFormat {

    private static final String algorithmName = "";

    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        DataReader keyReader = new DataReader(new ByteArrayInputStream(dataReader.readStringAsByteArray()));
        keyReader.readMpint();
        BigInteger p = keyReader.readMpint();
        BigInteger g = keyReader.readMpint();
        BigInteger q = keyReader.readMpint();
        BigInteger y = keyReader.readMpint();
        BigInteger x = keyReader.readMpint();
        return new KeyPairSpec(record.getAlgorithm(), new DSAPublicKeySpec(y, p, q, g),
                new DSAPrivateKeySpec(x, p, q, g));
    }
}
