/*
 * Entry whose two update overloads build a group-1 SHA-1 Diffie-Hellman exchange with the flag
 * false, bound to a provider given by name or by object. Each stores it in the factory under the
 * entry's same name and returns what factory.set returns.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

final class ClientKeyExchanges$2 extends ClientKeyExchanges$Entry {
    ClientKeyExchanges$2(String id, ClientKeyExchange exchange) {
        super(id, exchange);
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, String providerName) {
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name, DiffieHellmanClientKeyExchange.group1Sha1(false, providerName)));
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, Provider provider) {
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name, DiffieHellmanClientKeyExchange.group1Sha1(false, provider)));
    }
}
