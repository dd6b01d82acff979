/*
 * Rebinds its group-exchange Diffie-Hellman exchange to a different security provider, given by
 * name or by object, passing false as the flag. The new exchange replaces the old one via
 * factory.set under the same name.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

final class ClientKeyExchanges$13 extends ClientKeyExchanges$Entry {
    ClientKeyExchanges$13(String id, ClientKeyExchange exchange) {
        super(id, exchange);
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, String providerName) {
        // Only the provider changes: the hash algorithm is read back from the registered exchange,
        // which must be a DiffieHellmanGroupClientKeyExchange.
        String hashAlgorithm = ((DiffieHellmanGroupClientKeyExchange) super.clientKeyExchange).hashAlgorithm;
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name,
                DiffieHellmanGroupClientKeyExchange.defaultExchange(hashAlgorithm, false, providerName)));
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, Provider provider) {
        String hashAlgorithm = ((DiffieHellmanGroupClientKeyExchange) super.clientKeyExchange).hashAlgorithm;
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name,
                DiffieHellmanGroupClientKeyExchange.defaultExchange(hashAlgorithm, false, provider)));
    }
}
