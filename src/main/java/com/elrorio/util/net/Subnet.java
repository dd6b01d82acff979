/*
 * Turns an address plus prefix length, or "address/mask" text, into an inclusive range from a
 * network address to a broadcast address. The address type picks the IPv4 path, which uses int
 * arithmetic, or the IPv6 path, which uses BigInteger. Membership and enumeration compare
 * addresses as unsigned bytes through AddressComparator. Both bounds are final and are checked
 * once, in the constructor.
 */
package com.elrorio.util.net;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.Preconditions;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

/**
 * Network address and broadcast address to enable range comparison. Notation: <code>network/mask</code>, where
 * <code>network</code> is the address the subnet starts from. The <code>mask</code> is a decimal number ranging
 * from 0 to 32 (for IPv4) and from 0 to 128 (for IPv6) that indicates how many of a given address's leftmost bits are network bits. For
 * example, for IPv4, 172.17.1.1/16 means that the subnet contains the host 172.17.1.1 and the 16-bit network prefix of 172.17. A mask of
 * <code>32</code> indicates that the address is an isolated host.
 */
public class Subnet implements Serializable {

    public static final char SEPARATOR = '/';

    public final InetAddress networkAddress;
    public final InetAddress broadcastAddress;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int index = decodeStrings("", '\u0016', 122, strings, 0);
        decodeStrings("", '\r', 51, strings, index);
        STRINGS = strings;
    }

    /**
     * Only Inet4Address and Inet6Address are handled; any other subclass throws, with the class
     * name in the message.
     */
    public static Subnet forAddress(InetAddress address, int mask) {
        if (address instanceof Inet4Address) {
            return ofIpv4((Inet4Address) address, mask);
        }
        if (address instanceof Inet6Address) {
            return ofIpv6((Inet6Address) address, mask);
        }
        throw new IllegalArgumentException(STRINGS[2] + address.getClass());
    }

    public static Subnet parse(String network) {
        try {
            int separator = network.lastIndexOf(SEPARATOR);
            String host = network.substring(0, separator);
            String mask = network.substring(separator + 1);
            // getByName may run a DNS lookup when the host part is a name rather than a literal.
            return forAddress(InetAddress.getByName(host), Integer.parseInt(mask));
        } catch (Exception e) {
            // Any failure is wrapped in the same exception type, whether a bad host, a non-numeric
            // mask or a mask out of range.
            throw new IllegalArgumentException(e);
        }
    }

    public Subnet(InetAddress networkAddress, InetAddress broadcastAddress) {
        Preconditions.checkNotNull(networkAddress);
        Preconditions.checkNotNull(broadcastAddress);
        Preconditions.checkArgument(networkAddress.getClass() == broadcastAddress.getClass(), STRINGS[4]);
        // Because AddressComparator orders by length first, this also holds only when both bounds
        // have the same length.
        Preconditions.checkArgument(AddressComparator.isAtMost(networkAddress, broadcastAddress), STRINGS[0]);
        this.networkAddress = networkAddress;
        this.broadcastAddress = broadcastAddress;
    }

    public boolean contains(InetAddress address) {
        // Both ends are inclusive. An address whose length differs from the subnet's always fails
        // one of the two tests, so an IPv4 address is never inside an IPv6 subnet, or the reverse.
        return AddressComparator.isAtMost(networkAddress, address) && AddressComparator.isAtMost(address, broadcastAddress);
    }

    public List<InetAddress> addresses() throws UnknownHostException {
        List<InetAddress> addresses = new LinkedList<InetAddress>();
        InetAddress address = networkAddress;
        // The whole range is built in memory before it is returned; a /16 yields 65536 entries.
        while (AddressComparator.isAtMost(address, broadcastAddress)) {
            addresses.add(address);
            address = AddressUtils.nextAddress(address);
        }
        return addresses;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[3]).append(networkAddress).append(STRINGS[6]).append(broadcastAddress).append('}').toString();
    }

    private static Subnet ofIpv4(Inet4Address address, int mask) {
        try {
            Preconditions.checkInRange(mask, 0L, 32L, STRINGS[1]);
            if (mask == 32) {
                return new Subnet(address, address);
            }
            BigEndianCodec codec = new BigEndianCodec();
            int value = codec.readInt(address.getAddress(), 0);
            InetAddress network = Inet4Address.getByAddress(codec.writeInt(value & ~(-1 >>> mask), new byte[4], 0));
            byte[] bytes = codec.writeInt(value | -1 >>> mask, new byte[4], 0);
            InetAddress broadcast = Inet4Address.getByAddress(bytes);
            return new Subnet(network, broadcast);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Subnet ofIpv6(Inet6Address address, int mask) {
        try {
            Preconditions.checkInRange(mask, 0L, 128L, STRINGS[5]);
            // A full-length prefix is returned as a one-address range without any BigInteger work.
            if (mask == 128) {
                return new Subnet(address, address);
            }
            BigInteger value = new BigInteger(1, address.getAddress());
            // The bits left set after the shift are the ones cleared for the start address and set
            // for the broadcast address.
            BigInteger network = new BigInteger(STRINGS[7], 16).shiftRight(mask);
            // bit 128 keeps every address 16 bytes long behind one leading byte
            InetAddress start = Inet6Address.getByAddress(java.util.Arrays.copyOfRange(value.andNot(network).setBit(128).toByteArray(), 1, 17));
            // Only now is value reassigned, because setBit and andNot above return new BigIntegers
            // and leave value unchanged.
            value = value.or(network);
            InetAddress broadcast = Inet6Address.getByAddress(java.util.Arrays.copyOfRange(value.setBit(128).toByteArray(), 1, 17));
            return new Subnet(start, broadcast);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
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
                return 26;
            case 1:
                return 10;
            case 2:
                return 41;
            case 3:
                return 87;
            case 4:
                return 107;
            case 5:
                return 112;
            default:
                return 67;
        }
    }

}
