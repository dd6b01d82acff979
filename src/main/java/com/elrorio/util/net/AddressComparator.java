package com.elrorio.util.net;

import java.net.InetAddress;
import java.util.Comparator;

/**
 * Comparator that orders <code>InetAddress</code> instances by address length first and then byte by byte as unsigned numbers.
 */
public class AddressComparator implements Comparator<InetAddress> {

    @Override
    public int compare(InetAddress a1, InetAddress a2) {
        return compareAddresses(a1, a2);
    }

    /**
     * @param a1 An address to compare.
     * @param a2 An address to compare.
     * @return Negative integer if <code>address 1 < address 2</code>, zero if <code>address 1 == address 2</code>, or positive integer if
     * <code>address 1 > address 2</code>.
     */
    public static int compareAddresses(InetAddress a1, InetAddress a2) {
        byte[] bytes1 = a1.getAddress();
        byte[] bytes2 = a2.getAddress();

        if (bytes1.length < bytes2.length) {
            return -1;
        }
        if (bytes1.length > bytes2.length) {
            return 1;
        }
        for (int i = 0; i < bytes1.length; i++) {
            int byte1 = bytes1[i] & 255;
            int byte2 = bytes2[i] & 255;

            if (byte1 != byte2) {
                return byte1 < byte2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * @param address1 The first address to test.
     * @param address2 The second address to test.
     * @return <code>true</code> if <code>address1</code> is less or equal to <code>address2</code>.
     */
    public static boolean isAtMost(InetAddress address1, InetAddress address2) {
        return compareAddresses(address1, address2) <= 0;
    }

    /**
     * @param address1 The first address to test.
     * @param address2 The second address to test.
     * @return <code>true</code> if <code>address1</code> is greater or equal to <code>address2</code>.
     */
    public static boolean isAtLeast(InetAddress address1, InetAddress address2) {
        return compareAddresses(address1, address2) >= 0;
    }

}
