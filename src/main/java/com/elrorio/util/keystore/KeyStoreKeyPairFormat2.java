/*
 * Loads a keystore through another deserializer and extracts one private key and its certificate
 * chain as a KeyPairRecord. The alias selects the entry, and an empty alias means the first key
 * entry the keystore enumerates. The same password is used to recover the key entry. The public
 * key is taken from the chain rather than from the keystore entry itself.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.ObjectDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * {@link ObjectDeserializer} for {@link KeyPairRecord} elements.
 */
public class KeyStoreKeyPairFormat2 implements ObjectDeserializer<KeyPairRecord> {

    private final ObjectDeserializer<KeyStore> source;
    private final String alias;
    private final String password;

    public KeyStoreKeyPairFormat2(ObjectDeserializer<KeyStore> source, String alias, String password) {
        Preconditions.requireNonNull(source);
        this.source = source;

        Preconditions.requireNonNull(alias);
        this.alias = alias;

        Preconditions.requireNonNull(password);
        this.password = password;
    }

    @Override
    public KeyPairRecord read(InputStream input) throws IOException {
        KeyStore keyStore = source.read(input);
        try {
            // If the alias is empty and no key entry exists, findKeyAlias yields an empty alias.
            // getCertificateChain then returns null, and indexing it below throws into the catch.
            String keyAlias = !alias.isEmpty() ? alias : findKeyAlias(keyStore);

            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, password.toCharArray());
            Certificate[] certificates = keyStore.getCertificateChain(keyAlias);

            // Index 0 of a keystore chain is the entry's own certificate, so its public key pairs
            // with the private key.
            PublicKey publicKey = certificates[0].getPublicKey();
            return new KeyPairRecord(new KeyPair(publicKey, privateKey), certificates);
        } catch (Exception e) {
            throw StreamUtils.asIOException(e);
        }
    }

    /**
     * Returns the first alias in the keystore's enumeration order that names a key entry, or an
     * empty string if none does.
     */
    private String findKeyAlias(KeyStore keystore) throws Exception {
        for (Enumeration e = keystore.aliases(); e.hasMoreElements(); ) {
            String alias = (String) e.nextElement();
            if (keystore.isKeyEntry(alias)) {
                return alias;
            }
        }
		return "";
    }

}
