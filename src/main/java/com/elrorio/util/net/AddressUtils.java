/*
 * Static helpers that compare hosts and endpoints, step to the next address of any byte length,
 * and expand a prefix-length block such as a.b.c.d/n into its list of addresses. Host comparison
 * resolves both names through InetAddress. If either lookup throws, it falls back to a
 * case-insensitive string match. sameEndpoint and sameAddress check the port before they delegate
 * to it. expand relies on PATTERN, which the static initializer compiles from the string table,
 * and builds each entry of a block through toInetAddress.
 */
package com.elrorio.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressUtils {

    private AddressUtils() {}

    public static boolean sameHost(String host1, String host2){
        try {
            // InetAddress.equals compares the raw address bytes, so two different names that
            // resolve to the same address count as the same host.
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (Throwable ignored) {
        }
        // Reached only when a lookup throws; the names are then compared as text, ignoring case,
        // and a null host1 gives false.
        return host1 != null && host1.equalsIgnoreCase(host2);
    }

    public static boolean sameEndpoint(String host1, int port1, String host2, int port2){
        // The ports are compared first, so the lookups in sameHost run only when the ports already
        // match.
        return port1==port2 && sameHost(host1, host2);
    }

    public static boolean sameAddress(TransportAddress address1, TransportAddress address2){
        return address1.getPort() == address2.getPort() && sameHost(address1.getHost(), address2.getHost());
    }

    /**
     * Returns the next address in order to the given address.
     */
    public static InetAddress nextAddress(InetAddress current) throws UnknownHostException {
        byte[] address = current.getAddress();
        for(int i = address.length-1; i >= 0; i--){
        	if(address[i] == -1){
        		address[i] = 0;
        	}else{
        		address[i] ++;
        		return InetAddress.getByAddress(address);
        	}
        }
        // Reached only when every byte was 0xff, so the address is the last of its length and has
        // no successor.
        throw new UnknownHostException();
    }

    /**
     * Returns the range of addresses covered by the given address.
     *
     * If the address is not CIDR, an array of size one with the resolved address.
     * Otherwise, an array that represents the range.
     */
    public static InetAddress[] expand(String address) throws UnknownHostException {
        Matcher matcher = PATTERN.matcher(address);
        if(matcher.matches()){
            int addr = ((Integer.parseInt(matcher.group(1)) & 0xff) << 24) |
                       ((Integer.parseInt(matcher.group(2)) & 0xff) << 16) |
                       ((Integer.parseInt(matcher.group(3)) & 0xff) << 8) |
                       (Integer.parseInt(matcher.group(4)) &0xff);

            int cidr = Integer.parseInt(matcher.group(5));

            // Keeps the top cidr bits; e.g. a prefix of 24 gives 0xFFFFFF00.
            int mask = 0xffffffff << (32 - cidr);
            int masked = addr & mask;
            int count;
            // The address must be the block's first address, with no bits set below the prefix;
            // the block size is then 2^(32-cidr), e.g. /24 gives 256 and /30 gives 4.
            if(masked == addr){
                count = 1 << (32 - cidr);
            }else{
                throw new IllegalArgumentException(STRINGS[0]);
            }
            InetAddress[] addresses = new InetAddress[count];
            // Fills the array in ascending order from the block's first address, adding one to the
            // packed int for each entry.
            for(int i = 0; i < count; i++){
                addresses[i] = toInetAddress(addr);
                addr++;
            }
            return addresses;
        }else{
            InetAddress[] expanded = new InetAddress[1];
            // Input that doesn't match the pattern is resolved as a name or literal, and a failed
            // lookup propagates as UnknownHostException.
            expanded[0] = InetAddress.getByName(address);
            return expanded;
        }
    }

    /**
     * Converts an integer IPv4 address into an InetAddress.
    **/
    public static InetAddress toInetAddress(int address) throws UnknownHostException {
        byte[] bs = new byte[4];
        // Unsigned shifts take the most significant byte first, so bs is in network byte order.
        bs[0] = (byte) ((address >>> 24) & 0xff);
        bs[1] = (byte) ((address >>> 16) & 0xff);
        bs[2] = (byte) ((address >>> 8) & 0xff);
        bs[3] = (byte) (address & 0xff);
        return InetAddress.getByAddress(bs);
    }

    /**
     * Returns the IP address of the given host as a string, or the host itself if it cannot be resolved.
     */
    public static String hostAddress(String host){
        try{
            return InetAddress.getByName(host).getHostAddress();
        }catch (Throwable ignored) {
        }
        return host; // fall back to the given host.
    }

    /**
     * Entry 0 is the message for a block address with bits set below the prefix; entry 1 is the
     * expression compiled into PATTERN.
     */
    private static final String[] STRINGS;

    /**
     * expand reads four octets from groups 1 to 4 and the prefix length from group 5.
     */
    private static final Pattern PATTERN;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = '6';
        int index = -1;
        // Segments are length-prefixed: the first length is preset, and each later length is the
        // character that follows the previous segment; each character is XORed with a key chosen
        // by its position modulo 7.
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 113;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 9;
                        break;
                    case 4:
                        key = 51;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (44 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < length) {
                segmentLength = encoded.charAt(index);
            } else {
                break;
            }
        }
        STRINGS = decoded;
        // Compiled only after STRINGS is assigned, since it reads entry 1.
        PATTERN = Pattern.compile(STRINGS[1]);
    }
}
