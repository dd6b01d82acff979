package com.elrorio.util.c;

import com.elrorio.util.hb;
import com.elrorio.util.xb;
import com.elrorio.util.yb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * X509PublicKeyFile represents the general class for storing X509 public keys in files.
 */
@yb
public class X509PublicKeyFile implements o, n {

    //----- Constructors -------------------------------------------------------------------------------------------------

    /**
     * Creates a new X509PublicKeyFile.
     * @param provider a provider. Can be null.
     * @param file a file. Can't be null.
     * @throws NullPointerException if file is null.
     */
    public X509PublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * Creates a new X509PublicKeyFile.
     * @param file a file. Can't be null.
     * @throws NullPointerException if file is null.
     */
    public X509PublicKeyFile(File file) {
        this(null, file);
    }

    //----- Getters ------------------------------------------------------------------------------------------------------

    /**
     * Returns the provider.
     * @return the provider.
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Returns the file.
     * @return the file.
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Returns the public key.
     * @return the public key.
     * @throws IOException if the public key cannot be read.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        byte[] data = new byte[(int)file.length()];
        FileInputStream data2 = new FileInputStream(file);
        try {
            hb.a(data, data2);
            PublicKey key = restoreKey(data);
            if (key == null) {
                throw new IOException(strings[0]);
            }
            return new PublicKeyRecord(key);
        } finally {
            hb.a(data2);
        }
    }

    //----- Setters ------------------------------------------------------------------------------------------------------

    /**
     * Sets the provider.
     * @param provider a provider. Can be null.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Sets the file.
     * @param file a file. Can't be null.
     * @throws NullPointerException if file is null.
     */
    public synchronized void setFile(File file) {
        com.elrorio.util.j.a(file);
        this.file = file;
    }

    /**
     * Sets the public key.
     * @param publicKey a public key.
     * @throws NullPointerException if public key is null.
     * @throws IOException if the public key cannot be written.
     */
    public synchronized void setPublicKey(PublicKeyRecord publicKey) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] data = publicKey.getKey().getEncoded();
            outputStream.write(data);
        } finally {
            hb.a(outputStream);
        }
    }

    //----- Utility ------------------------------------------------------------------------------------------------------

    /**
     * Converts a byte array to public key.
     * @param data a byte array. Can't be null.
     * @return restored public key.
     * @throws NullPointerException if data is null.
     */
    private PublicKey restoreKey(byte[] data) throws IOException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
            PublicKey key = generateKey(keySpec, strings[2]);
            if (!PublicKeyRecord.a && (key == null)) {
                key = generateKey(keySpec, strings[1]);
            }
            return key;
        } catch (Exception e) {
            throw hb.a(e);
        }
    }

    /**
     * Generates a key.
     * @param keySpec a key spec. Can't be null.
     * @param algorithm an algorithm used to generate key. Can't be null.
     * @return a generated key.
     */
    private PublicKey generateKey(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory factory = !PublicKeyRecord.a ? (xb.a(provider) ? KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm)) : KeyFactory.getInstance(provider);
            return factory.generatePublic(keySpec);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Decodes a string masked with a repeating five-character XOR key.
     * @param encoded an encoded string.
     * @return the decoded, interned string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //----- Variables ----------------------------------------------------------------------------------------------------

    /**
     * Provider to use.
     */
    private String provider;

    /**
     * File with the public key.
     */
    protected File file;

    //----- Constants ----------------------------------------------------------------------------------------------------

    private static final String[] strings = {decode(""), decode(""), decode("")};
}
