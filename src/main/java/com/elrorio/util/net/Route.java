/*
 * Holds a connection target: a required remote TransportAddress, an optional local one that may be
 * null, and a timeout in milliseconds. Every constructor except the no-arg one ends in the
 * three-argument constructor, which runs the null and range checks; the Time overloads convert to
 * milliseconds first. Equality and hashing use only the remote address. After the no-arg
 * constructor, setRemoteAddress must be called before equals or hashCode, since both dereference
 * remoteAddress.
 */
package com.elrorio.util.net;

import com.elrorio.util.Preconditions;
import com.elrorio.util.Time;

public class Route {

    private TransportAddress localAddress;
    private TransportAddress remoteAddress;
    private long timeout;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[5];
        java.util.Arrays.fill(strings, "");
        // The second call starts at the index the first one returned, so the two runs fill
        // consecutive slots; slots neither run reaches keep the fill value.
        int index = decodeStrings("", '#', 69, strings, 0);
        decodeStrings("", '\u0012', 41, strings, index);
        STRINGS = strings;
    }

    public Route(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
        this.localAddress = localAddress;
        Preconditions.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        // The timeout is range-checked against zero before it is stored.
        Preconditions.checkAtLeast(timeout, 0L, STRINGS[4]);
        this.timeout = timeout;
    }

    public Route(TransportAddress localAddress, TransportAddress remoteAddress, Time timeout) {
        this(localAddress, remoteAddress, timeout.toMillis());
    }

    public Route(TransportAddress remoteAddress, long timeout) {
        this(null, remoteAddress, timeout);
    }

    public Route(TransportAddress remoteAddress, Time timeout) {
        this(remoteAddress, timeout.toMillis());
    }

    public Route(Route route) {
        // Copies go through the TransportAddress copy constructor, so later setHost or setPort
        // calls on the source's addresses do not reach this route; a null local address stays
        // null.
        this(route.localAddress != null ? new TransportAddress(route.localAddress) : null,
                new TransportAddress(route.remoteAddress), route.timeout);
    }

    public Route() {}

    /**
     * @return The local address or <code>null</code> if unspecified.
     */
    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(TransportAddress localAddress) {
        this.localAddress = localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(TransportAddress remoteAddress) {
        Preconditions.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Preconditions.checkAtLeast(timeout, 0L, STRINGS[3]);
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Route route = (Route) obj;
        // localAddress and timeout play no part, which matches hashCode below.
        return remoteAddress.equals(route.remoteAddress);

    }

    @Override
    public int hashCode() {
        return remoteAddress.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(STRINGS[0])
                .append(localAddress)
                .append(STRINGS[2])
                .append(remoteAddress)
                .append(STRINGS[1])
                .append(timeout)
                .append("").toString();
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
                // Each char is XORed with the seed combined with mask(i % 7), so the key repeats
                // every seven characters.
                chars[i] = (char) (chars[i] ^ (seed ^ mask(i % 7)));
            }
            strings[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return index;
            }
            // After each chunk, the next char holds the length of the following chunk; the loop
            // ends once position reaches the end of the input.
            length = encoded.charAt(position);
            position++;
        }
    }

    /**
     * Since callers pass i % 7, the default branch serves position 6.
     */
    private static int mask(int position) {
        switch (position) {
            case 0:
                return 66;
            case 1:
                return 42;
            case 2:
                return 65;
            case 3:
                return 53;
            case 4:
                return 108;
            case 5:
                return 116;
            default:
                return 44;
        }
    }

}
