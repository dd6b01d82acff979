/*
 * Holds JceEncryptionFactory$Entry objects by name and builds each direction's Encryption. It
 * looks up the entry, derives that direction's key and IV from the KeyFactory at the entry's
 * keyLength and blockLength, and lets the entry initialize the cipher. Any failure, including an
 * unknown name, surfaces as EncryptionFactory$OperationException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link EncryptionFactory} holding {@link JceEncryptionFactory$Entry} entries by name,
 * in the order of preference they were set in.
 */
public class JceEncryptionFactory implements EncryptionFactory {

    /**
     * LinkedHashMap keeps the order in which names were first added. Setting an existing name
     * again replaces its entry but keeps its original position.
     */
    private final Map<String, JceEncryptionFactory$Entry> entries = new LinkedHashMap<>();

    /**
     * Returns this, so calls can be chained.
     */
    public JceEncryptionFactory set(JceEncryptionFactory$Entry... entries) {
        for (JceEncryptionFactory$Entry entry : entries) {
            this.entries.put(entry.name, entry);
        }
        return this;
    }

    @Override
    public List<String> encryptions() {
        // A copy, so callers cannot change the registered entries through the list.
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public Encryption clientToServerEncryptionFor(String name, KeyFactory keyFactory, EncryptionFactory$Mode mode)
            throws EncryptionFactory$OperationException {
        // An unknown name fails here, before the KeyFactory is asked for any bytes.
        JceEncryptionFactory$Entry entry = entryFor(name);
        try {
            // For example, an entry with keyLength 16 and blockLength 16 gets a 16-byte
            // client-to-server key and a 16-byte client-to-server IV.
            return entry.encryptionFor(keyFactory.encryptionKeyClientToServer(entry.keyLength),
                    keyFactory.ivClientToServer(entry.blockLength), mode);
        } catch (Exception e) {
            throw new EncryptionFactory$OperationException(e);
        }
    }

    @Override
    public Encryption serverToClientEncryptionFor(String name, KeyFactory keyFactory, EncryptionFactory$Mode mode)
            throws EncryptionFactory$OperationException {
        JceEncryptionFactory$Entry entry = entryFor(name);
        try {
            return entry.encryptionFor(keyFactory.encryptionKeyServerToClient(entry.keyLength),
                    keyFactory.ivServerToClient(entry.blockLength), mode);
        } catch (Exception e) {
            throw new EncryptionFactory$OperationException(e);
        }
    }

    /**
     * The exception message is the unknown name itself.
     */
    private JceEncryptionFactory$Entry entryFor(String name) throws EncryptionFactory$OperationException {
        JceEncryptionFactory$Entry entry = entries.get(name);
        if (entry == null) {
            throw new EncryptionFactory$OperationException(name);
        }
        return entry;
    }
}
