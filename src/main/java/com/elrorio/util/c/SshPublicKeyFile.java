package com.elrorio.util.c;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Base64Format;
import com.elrorio.util.hb;
import com.elrorio.util.xb;
import com.elrorio.util.yb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * SshPublicKeyFile represents the general class for storing ssh public keys in files.
 */
@yb
public class SshPublicKeyFile implements o, n {

    //----- Constructors -------------------------------------------------------------------------------------------------

    /**
     * Creates a new SshPublicKeyFile.
     * @param file a file.
     * @throws NullPointerException if file is null.
     */
    public SshPublicKeyFile(File file) {
        setFile(file);
    }

    //----- Getters ------------------------------------------------------------------------------------------------------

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
     * @throws IOException if a public key cannot be read.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), strings[1]));
        try {
            byte[] data = loadData(reader);
            PublicKey key = restoreRSAKey(data);
            if (!PublicKeyRecord.a && (key == null)) {
                key = restoreDSAKey(data);
            }
            if (key == null) {
                throw new IOException(strings[6]);
            }
            return new PublicKeyRecord(key);
        } finally {
            hb.a(reader);
        }
    }

    //----- Setters ------------------------------------------------------------------------------------------------------

    /**
     * Sets the file.
     * @param file file.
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
        boolean flag = PublicKeyRecord.a;
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), strings[1]));
        try {
            PublicKey key = publicKey.getKey();
            if (!flag && (key instanceof RSAPublicKey)) {
                byte[] data = storeRSAKey((RSAPublicKey)key);
                saveData(data, writer);
            } else {
                if (flag ? (key instanceof RSAPublicKey) : (key instanceof DSAPublicKey)) {
                    byte[] data = storeDSAKey((DSAPublicKey)key);
                    if (!flag) {
                        saveData(data, writer);
                        return;
                    }
                }
                throw new IOException(strings[0]);
            }
        } finally {
            hb.a(writer);
        }
    }

    //----- Utility ------------------------------------------------------------------------------------------------------

    /**
     * Loads data from file into a byte array.
     * @param reader a buffered reader. Can't be null.
     * @return a byte array.
     * @throws NullPointerException if reader is null.
     * @throws IOException if the public key cannot be read.
     */
    protected byte[] loadData(BufferedReader reader) throws IOException {
        boolean flag = PublicKeyRecord.a;
        StringBuffer buffer = new StringBuffer();
        for (String str; (str = reader.readLine()) != null;) {
            buffer.append(str.trim());
            if (flag) {
                break;
            }
        }
        String[] parts = xb.a(buffer.toString(), " ", false);
        int index = parts.length;
        if (!flag) {
            // the encoded key follows the key type when both are present
            index = index < 2 ? 0 : 1;
        }
        return Base64Format.parseData(parts[index]);
    }

    /**
     * Saves data to file.
     * @param data a data. Can't be null.
     * @param writer a buffered writer. Can't be null.
     * @throws NullPointerException if data and/or writer is null.
     * @throws IOException if the public key cannot be written.
     */
    protected void saveData(byte[] data, BufferedWriter writer) throws IOException {
        String str = Base64Format.formatData(data);
        writer.write(str);
        writer.newLine();
    }

    /**
     * Converts a RSA public key to array of bytes.
     * @param key a key. Can't be null.
     * @return converted public key.
     * @throws NullPointerException if key is null.
     * @throws IOException if the public key cannot be converted.
     */
    protected byte[] storeRSAKey(RSAPublicKey key) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        com.elrorio.util.b.a.h.a(strings[3], strings[1], output);
        byte[] exponent = key.getPublicExponent().toByteArray();
        com.elrorio.util.b.a.f.a(exponent, 0, exponent.length, output);
        byte[] modulus = key.getModulus().toByteArray();
        com.elrorio.util.b.a.f.a(modulus, 0, modulus.length, output);
        return output.toByteArray();
    }

    /**
     * Converts a byte array to RSA public key.
     * @param data a byte array. Can't be null.
     * @return restored public key.
     * @throws NullPointerException if data is null.
     */
    protected PublicKey restoreRSAKey(byte[] data) {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        try {
            String type = com.elrorio.util.b.a.h.a(strings[1], input);
            if (!type.equals(strings[3])) {
                return null;
            }
            BigInteger publicExponent = new BigInteger(com.elrorio.util.b.a.f.a(input));
            BigInteger modulus = new BigInteger(com.elrorio.util.b.a.f.a(input));
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory factory = KeyFactory.getInstance(strings[5]);
            return factory.generatePublic(keySpec);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Converts a DSA public key to array of bytes.
     * @param key a key. Can't be null.
     * @return converted public key.
     * @throws NullPointerException if key is null.
     * @throws IOException if the public key cannot be converted.
     */
    protected byte[] storeDSAKey(DSAPublicKey key) throws IOException {
        boolean flag = PublicKeyRecord.a;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DSAParams param = key.getParams();
        com.elrorio.util.b.a.h.a(strings[2], strings[1], output);
        byte[] p = param.getP().toByteArray();
        com.elrorio.util.b.a.f.a(p, 0, p.length, output);
        byte[] q = param.getQ().toByteArray();
        com.elrorio.util.b.a.f.a(q, 0, q.length, output);
        byte[] g = param.getG().toByteArray();
        com.elrorio.util.b.a.f.a(g, 0, g.length, output);
        byte[] y = key.getY().toByteArray();
        com.elrorio.util.b.a.f.a(y, 0, y.length, output);
        byte[] stuff = output.toByteArray();
        if (Message.a) {
            PublicKeyRecord.a = !flag;
        }
        return stuff;
    }

    /**
     * Converts a byte array to DSA public key.
     * @param data a byte array. Can't be null.
     * @return restored public key.
     * @throws NullPointerException if data is null.
     */
    protected PublicKey restoreDSAKey(byte[] data) {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        try {
            String stuff = com.elrorio.util.b.a.h.a(strings[1], input);
            if (!stuff.equals(strings[2])) {
                return null;
            }
            BigInteger p = new BigInteger(com.elrorio.util.b.a.f.a(input));
            BigInteger q = new BigInteger(com.elrorio.util.b.a.f.a(input));
            BigInteger g = new BigInteger(com.elrorio.util.b.a.f.a(input));
            BigInteger y = new BigInteger(com.elrorio.util.b.a.f.a(input));
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = KeyFactory.getInstance(strings[4]);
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
                    key = 113;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //----- Variables ----------------------------------------------------------------------------------------------------

    /**
     * File with the public key.
     */
    protected File file;

    //----- Constants ----------------------------------------------------------------------------------------------------

    private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
}
