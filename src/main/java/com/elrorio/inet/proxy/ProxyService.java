/*
 * Contract for negotiating a proxy over an existing transport; NULL skips negotiation entirely.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.channel.Transport;

import java.io.IOException;

public interface ProxyService {

    ProxyService NULL = new ProxyService$1();

    Transport openProxy(Transport transport, TransportAddress address, String username, String password) throws IOException;


}
