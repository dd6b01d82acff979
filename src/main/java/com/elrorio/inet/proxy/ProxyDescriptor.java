/*
 * Holds a proxy server's host, port, username and password as final fields, plus a static string
 * array with a getter and a setter.
 */
package com.elrorio.inet.proxy;

/**
 * Where a proxy server is and the credentials for it.
 */
public class ProxyDescriptor {

    /**
     * Starts as an empty array; setFlags replaces it as a whole, and the array is stored and
     * returned as is, without copying.
     */
    private static String[] flags = new String[0];

    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public ProxyDescriptor(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] value) {
        flags = value;
    }
}
