/*
 * Base for named factory entries that can rebuild their own exchange for a chosen security
 * provider. A subclass overrides both update overloads to put a provider-specific replacement into
 * a factory under the same name.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

public abstract class ClientKeyExchanges$Entry extends ComponentClientKeyExchangeFactory$Entry {
    public ClientKeyExchanges$Entry(String id, ClientKeyExchange exchange) {
        super(id, exchange);
    }

    /**
     * Implementations return the factory they were given, after it holds the rebuilt exchange.
     */
    public abstract ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, String providerName);

    public abstract ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, Provider provider);
}
