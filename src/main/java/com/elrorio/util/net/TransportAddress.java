package com.elrorio.util.net;

import com.elrorio.util.Tagged;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

@Tagged
public class TransportAddress implements Serializable {

    private InetAddress inetAddress;
    private String host;
    private int port;
    private static final String[] STRINGS = new String[3];

    static {
        java.util.Arrays.fill(STRINGS, "");
        decodeStrings("", '\u0005', 39, STRINGS, 0);
    }

    public static TransportAddress forUrl(URL url) {
        int port = url.getPort();
        if (port == -1) {
            if (STRINGS[2].equalsIgnoreCase(url.getProtocol())) {
                port = 80;
            } else {
                if (STRINGS[1].equalsIgnoreCase(url.getProtocol())) {
                    port = 443;
                } else {
                    port = 0;
                }
            }
        }
        return new TransportAddress(url.getHost(), port);
    }

    private TransportAddress(InetAddress inetAddress, String host, int port) {
        this.inetAddress = inetAddress;
        this.host = host;
        this.port = port;
    }

    public TransportAddress(String host, int port) {
        this(null, host, port);
    }

    public TransportAddress(InetAddress inetAddress, int port) {
        this(inetAddress, inetAddress != null ? inetAddress.getHostAddress() : null, port);
    }

    public TransportAddress(InetSocketAddress address) {
        this(address.getAddress(), address.getHostName(), address.getPort());
    }

    public TransportAddress(TransportAddress address) {
        this(address.inetAddress, address.host, address.port);
    }

    public TransportAddress() {}

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String hostName() {
        try {
            return inetAddress().getHostName();
        } catch (Exception e) {
            return host;
        }
    }

    public InetAddress inetAddress() throws UnknownHostException {
        return inetAddress != null ? inetAddress : InetAddress.getByName(host);
    }

    public TransportAddress domainAddress() throws UnknownHostException {
        return new TransportAddress(inetAddress().getHostName(), port);
    }

    public TransportAddress ipAddress() throws UnknownHostException {
        return new TransportAddress(inetAddress(), port);
    }

    public InetSocketAddress asSocketAddress() {
        return inetAddress != null ? new InetSocketAddress(inetAddress, port) : new InetSocketAddress(host, port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransportAddress that = (TransportAddress) o;

        if (port != that.port) {
            return false;
        }
        if (inetAddress != null && that.inetAddress != null) {
            return inetAddress.equals(that.inetAddress);
        }

        return AddressUtils.sameHost(host, that.host);
    }

    @Override
    public int hashCode() {
        try {
            return 31 * inetAddress().hashCode() + port;
        } catch (UnknownHostException e) {
            return 31 * host.toLowerCase().hashCode() + port;
        }
    }

    @Override
    public String toString() {
        return String.format(STRINGS[0], host, port);
    }

    /**
     * Decodes length-prefixed, XOR-masked strings into the given array starting at the given index.
     *
     * @return The index after the last decoded string.
     */
    private static int decodeStrings(String encoded, int length, int seed, String[] strings, int index) {
        int position = 0;
        while (true) {
            char[] chars = (encoded.isEmpty() ? "" : encoded.substring(position, position + length)).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (seed ^ mask(i % 7)));
            }
            strings[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return index;
            }
            length = encoded.charAt(position);
            position++;
        }
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 117;
            case 1:
                return 77;
            case 2:
                return 124;
            case 3:
                return 15;
            case 4:
                return 45;
            case 5:
                return 24;
            default:
                return 9;
        }
    }

}
