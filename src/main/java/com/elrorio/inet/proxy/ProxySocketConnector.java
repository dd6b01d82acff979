/*
 * Builds a connection to a target through a proxy. It first opens a socket to the proxy server
 * with the given socket options. It then has the Proxy protocol ask that server to reach the
 * route's remote address, using the descriptor's credentials. The result is that one socket, now
 * leading to the target.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.i.connection.Connector;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.connection.WrappedIOFailure;
import com.elrorio.util.i.ssl.SocketConnector;
import com.elrorio.util.i.ssl.SocketOptions;
import com.elrorio.util.net.Route;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;

/**
 * Connects to the proxy server and has the proxy open the route's remote address through it.
 */
public class ProxySocketConnector implements Connector<ReadableByteConnection> {

    private final ProxyDescriptor proxyDescriptor;
    private final Proxy proxy;
    private final Route route;
    private final SocketOptions socketOptions;

    public ProxySocketConnector(ProxyDescriptor proxyDescriptor, Proxy proxy, Route route, SocketOptions socketOptions) {
        this.proxyDescriptor = proxyDescriptor;
        this.proxy = proxy;
        this.route = route;
        this.socketOptions = socketOptions;
    }

    @Override
    public ReadableByteConnection connect() throws WrappedIOFailure {
        // The proxy server is dialed with the target route's timeout, so that one limit also
        // covers reaching the proxy.
        Route proxyRoute = new Route(new TransportAddress(proxyDescriptor.host, proxyDescriptor.port), route.getTimeout());
        ReadableByteConnection connection = new SocketConnector(proxyRoute, socketOptions).connect();
        try {
            return proxy.openConnection(connection, route.getRemoteAddress(), proxyDescriptor.username, proxyDescriptor.password);
        } catch (IOException e) {
            StreamUtils.closeQuietly(connection);
            throw WrappedIOFailure.wrap(e);
        }
    }
}
