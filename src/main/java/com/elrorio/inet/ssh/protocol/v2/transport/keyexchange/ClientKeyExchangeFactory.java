/*
 * Lists key exchange names and maps a name to its exchange.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.util.List;

public interface ClientKeyExchangeFactory {

    List<String> keyExchanges();

    ClientKeyExchange keyExchangeFor(String name);
}
