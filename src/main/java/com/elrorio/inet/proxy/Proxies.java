package com.elrorio.inet.proxy;

import java.util.logging.Logger;

/**
 * Picks the Proxy for a proxy type name. The library's proxy type names are lost strings: they read "".
 */
public class Proxies {

    private static final String[] TYPES = {"", "", ""};

    public static Proxy proxyFor(String type) {
        Logger logger = Logger.getLogger(Proxy.class.getName());
        Proxy[] proxies = {new Socks4Proxy(logger), new Socks5Proxy(logger), new HttpProxy()};
        for (int i = 0; i < proxies.length; i++) {
            if (TYPES[i].equalsIgnoreCase(type)) {
                return proxies[i];
            }
        }
        throw new IllegalArgumentException(type);
    }

    private Proxies() {
    }
}
