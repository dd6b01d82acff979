package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {
    protected final Transport transport;   // transport

    protected final String algorithm;      // algorithm

    /**
     * Class constructor
     * @param algorithm String, the name of algorithm
     * @param transport Transport, the transport to use
     */
    protected KeyExchange(String algorithm, Transport transport) {
        Checks.notNull(algorithm);
        Checks.notNull(transport);

        this.algorithm = algorithm;
        this.transport = transport;
    }

    /**
     * Returns the algorithm name
     */
    public String getAlgorithm() {
        return this.algorithm;
    }

    /**
     * Runs key exchange as client mode
     *
     * @param validateSignature, boolean = true to verify the server signature
     * @param kf, KeyFormat, the keyFormat instance
     * @return the KeyCreator instance computed
     * @throws IOException
     */
    public abstract KeyCreator runClient(boolean validateSignature,
                                         KeyFormat kf) throws IOException;

    /**
     * Runs key exchange as server mode
     *
     * @param theKeyPair, KeyPair, the public/private key pair
     * @param kf, KeyFormat, the keyFormat instance
     * @return the KeyCreator instance computed
     * @throws IOException
     */
    public abstract KeyCreator runServer(KeyPair theKeyPair,
                                         KeyFormat kf) throws IOException;
    
    public static boolean skipChecks;
}
