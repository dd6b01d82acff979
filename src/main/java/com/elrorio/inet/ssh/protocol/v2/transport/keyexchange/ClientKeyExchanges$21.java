/*
 * Rebinds its elliptic-curve Diffie-Hellman exchange to another security provider, given by name
 * or by object, with the flag true. Each overload stores a new exchange via factory.set under the
 * entry's same name.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

final class ClientKeyExchanges$21 extends ClientKeyExchanges$Entry {
    ClientKeyExchanges$21(String id, ClientKeyExchange exchange) {
        super(id, exchange);
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, String providerName) {
        // The curve identifier is kept from the registered exchange, which must be an
        // EcDiffieHellmanClientKeyExchange or this cast throws.
        String curve = ((EcDiffieHellmanClientKeyExchange) super.clientKeyExchange).curveIdentifier;
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name,
                new EcDiffieHellmanClientKeyExchange(curve, true, providerName)));
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, Provider provider) {
        String curve = ((EcDiffieHellmanClientKeyExchange) super.clientKeyExchange).curveIdentifier;
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name,
                new EcDiffieHellmanClientKeyExchange(curve, true, provider)));
    }
}
