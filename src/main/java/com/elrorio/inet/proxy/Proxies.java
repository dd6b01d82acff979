package com.elrorio.inet.proxy;

import java.util.logging.Logger;

/**
 * Picks the Proxy for a proxy type. The library's proxy type names are lost strings, so the type is
 * given by the proxy class's simple name (Socks4Proxy, Socks5Proxy, HttpProxy), case ignored.
 */
public class Proxies {

    public static Proxy proxyFor(String type) {
        Logger logger = Logger.getLogger(Proxy.class.getName());
        Proxy[] proxies = {new Socks4Proxy(logger), new Socks5Proxy(logger), new HttpProxy()};
        for (Proxy proxy : proxies) {
            if (proxy.getClass().getSimpleName().equalsIgnoreCase(type)) {
                return proxy;
            }
        }
        throw new IllegalArgumentException(type);
    }

    private Proxies() {
    }
}
