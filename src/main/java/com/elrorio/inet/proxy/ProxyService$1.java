/*
 * Implements the pass-through proxy: openProxy returns the given transport untouched, ignoring
 * address and credentials.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.channel.Transport;

final class ProxyService$1 implements ProxyService {

    public Transport openProxy(Transport transport, TransportAddress address, String username, String password) {
               return transport;
           }
}
