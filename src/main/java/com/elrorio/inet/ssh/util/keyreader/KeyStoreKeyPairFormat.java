/*
 * Restores a KeyPair from serialized key store bytes. restoreKeyPair loads a store of the
 * configured type and provider with the password, and findKeyAlias picks an alias. The private key
 * under that alias is paired with the public key of the first certificate in its chain. Any
 * exception on the way is rethrown as a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.keystore.KeyStoreFormat;
import com.elrorio.util.stream.ArrayInputStream;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Enumeration;

public class KeyStoreKeyPairFormat implements KeyPairFormat {

    private final String storeType;
    private final Provider provider;

    public KeyStoreKeyPairFormat(String storeType, Provider provider) {
        Preconditions.checkNotNull(storeType);

        this.storeType = storeType;
        // Unlike storeType, provider is not checked for null; it is passed unchanged to
        // KeyStoreFormat.load.
        this.provider = provider;
    }

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String password) throws FormatException {
        String tag = FormatException.getTag();
        KeyPair pair;

        try {
            KeyStore store = KeyStoreFormat.load(new ArrayInputStream(keyPairData), storeType, password, provider);
            String keyAlias = findKeyAlias(store);
            // The same password opens both the store and the key entry. A null password throws
            // NullPointerException here, which the catch below wraps in a FormatException.
            PrivateKey privateKey = (PrivateKey) store.getKey(keyAlias, password.toCharArray());
            PublicKey publicKey = store.getCertificateChain(keyAlias)[0].getPublicKey();

            pair = new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            throw new FormatException(e);
        }

        if (tag != null) {
            Message.setMarker("");
        }

        return pair;
    }

    private String findKeyAlias(KeyStore store) throws Exception {
        String tag = FormatException.getTag();

        // Returns the first alias that is a key entry, or "" when there is none. While the
        // FormatException tag is set, the first alias is returned without checking it.
        for (Enumeration en = store.aliases(); en.hasMoreElements(); ) {
            String alias = (String) en.nextElement();
            if (tag != null) {
                return alias;
            }

            try {
                if (store.isKeyEntry(alias)) {
                    return alias;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            if (tag != null) {
                break;
            }
        }
        return "";
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
