package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

final class ClientKeyExchanges$25 extends ClientKeyExchanges$Entry {
    ClientKeyExchanges$25(String id, ClientKeyExchange exchange) {
        super(id, exchange);
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, String providerName) {
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name, new EcDiffieHellmanClientKeyExchange(((EcDiffieHellmanClientKeyExchange) super.clientKeyExchange).curveIdentifier, true, providerName)));
    }

    @Override
    public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory factory, Provider provider) {
        return factory.set(new ComponentClientKeyExchangeFactory$Entry(super.name, new EcDiffieHellmanClientKeyExchange(((EcDiffieHellmanClientKeyExchange) super.clientKeyExchange).curveIdentifier, true, provider)));
    }
}
