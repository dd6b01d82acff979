/*
 * Holds JceMacFactory$Entry objects by name and builds the Mac for each direction from the
 * integrity key the KeyFactory derives at the entry's keyLength. Unknown names and any exception
 * thrown while building the Mac surface as MacFactory$OperationException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link MacFactory} holding {@link JceMacFactory$Entry} entries by name, in the order of preference
 * they were set in.
 */
public class JceMacFactory implements MacFactory {

    /**
     * LinkedHashMap keeps names in the order first added. Setting an existing name again replaces
     * its entry in place.
     */
    private final Map<String, JceMacFactory$Entry> entries = new LinkedHashMap<>();

    public JceMacFactory set(JceMacFactory$Entry... entries) {
        for (JceMacFactory$Entry entry : entries) {
            this.entries.put(entry.name, entry);
        }
        return this;
    }

    @Override
    public List<String> macs() {
        // A copy, in preference order, so callers cannot change the map.
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public Mac clientToServerMacFor(String name, KeyFactory keyFactory) throws MacFactory$OperationException {
        JceMacFactory$Entry entry = entryFor(name);
        try {
            // The integrity key is derived at the entry's keyLength, not its digestLength.
            return entry.macFor(keyFactory.integrityKeyClientToServer(entry.keyLength));
        } catch (Exception e) {
            throw new MacFactory$OperationException(e);
        }
    }

    @Override
    public Mac serverToClientMacFor(String name, KeyFactory keyFactory) throws MacFactory$OperationException {
        JceMacFactory$Entry entry = entryFor(name);
        try {
            return entry.macFor(keyFactory.integrityKeyServerToClient(entry.keyLength));
        } catch (Exception e) {
            throw new MacFactory$OperationException(e);
        }
    }

    /**
     * An unknown name throws with the name as the message, before the KeyFactory is used.
     */
    private JceMacFactory$Entry entryFor(String name) throws MacFactory$OperationException {
        JceMacFactory$Entry entry = entries.get(name);
        if (entry == null) {
            throw new MacFactory$OperationException(name);
        }
        return entry;
    }
}
