package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {

    /**
     * Algorithm for the key
     */
    private String algorithm;

    /**
     * Keyspec for the public part of the key
     */
    private KeySpec publicSpec = null;

    /**
     * KeySpec for the private part of the key
     */
    private KeySpec privateSpec = null;
    
    /**
     * Creates a KeyPairSpec object
     *
     * @param algorithm for the KeyPair
     * @param publicSpec spec of the public part of the key
     * @param privateSpec spec of the private part of the key
     */ 
    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        Checks.checkNotNull(algorithm);
        Checks.checkNotNull(publicSpec);
        String tag = FormatException.getTag();
        Checks.checkNotNull(privateSpec);
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        String tag1 = tag;
        this.privateSpec = privateSpec;
        if (Message.getMarker() == null) {
            tag1 = "";
            FormatException.setTag(tag1);
        }
    }

    /**
     * Returns the key pair's algorithm
     *
     * @return string Algorithm of the key pair
     */
    public String getAlgorithm() {
        return algorithm;
    }
    
    /**
     * Method returns public key spec
     *
     * @return KeySpec Public Key Spec
     */
    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    /**
     * Method returns private key spec
     *
     * @return KeySpec Private Key Spec
     */
    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    /**
     * Method converts the key specs to a key pair
     *
     * @return key pair
     * @throws com.elrorio.inet.ssh.util.keyreader.FormatException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.spec.InvalidKeySpecException
     */
    public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        PublicKey publicKey = factory.generatePublic(publicSpec);
        PrivateKey privateKey = factory.generatePrivate(privateSpec);
        return new KeyPair(publicKey, privateKey);
    }
    
}
