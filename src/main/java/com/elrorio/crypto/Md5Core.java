package com.elrorio.crypto;

import com.elrorio.inet.ssh.protocol.messages.Message;

/**
 * This class provides a stateful MD5 hash computing mechanism. Its
 * instances are mutable and non thread safe.
 * <p>
 * Please consult the RFC 1321 for details.
 */
public class Md5Core {


    public static final int BLOCK_LENGTH = 64;
    public static final int DIGEST_LENGTH = 16;
    public static final int LENGTH_FIELD_SIZE = 8;

    /**
     * Constructs new MD5 core. The instance will be fully
     * initialized and prepared for message digest accumulation.
     */

    public Md5Core() {
        initState();
    }

    /**
     * Restores the internal state of this MD5 core to its initial value.
     */

    public void reset() {
        initState();
    }

    /**
     * Processes one block given as sixteen 32-bit words and adds the
     * result to the current state.
     */
    public void processBlock(int[] X) {
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        a = stepF(a, b, c, d, X[0], 7, 0xd76aa478);
        d = stepF(d, a, b, c, X[1], 12, 0xe8c7b756);
        c = stepF(c, d, a, b, X[2], 17, 0x242070db);
        b = stepF(b, c, d, a, X[3], 22, 0xc1bdceee);
        a = stepF(a, b, c, d, X[4], 7, 0xf57c0faf);
        d = stepF(d, a, b, c, X[5], 12, 0x4787c62a);
        c = stepF(c, d, a, b, X[6], 17, 0xa8304613);
        b =     stepF(b, c, d, a, X[7], 22, 0xfd469501);
        a = stepF(a, b, c, d, X[8], 7, 0x698098d8);
        d = stepF(d, a, b, c, X[9], 12, 0x8b44f7af);
        c = stepF(c, d, a, b, X[10], 17, 0xffff5bb1);
        b = stepF(b, c, d, a, X[11], 22, 0x895cd7be);
        a = stepF(a, b, c, d, X[12], 7, 0x6b901122);
        d = stepF(d, a, b, c, X[13], 12, 0xfd987193);

        String tag = MessageDigestAdapter.getTag();
        c = stepF(c, d, a, b, X[14], 17, 0xa679438e);
        b = stepF(b, c, d, a, X[15], 22, 0x49b40821);
        a = stepG(a, b, c, d, X[1], 5, 0xf61e2562);
        d = stepG(d, a, b, c, X[6], 9, 0xc040b340);
        c = stepG(c, d, a, b, X[11], 14, 0x265e5a51);
        b = stepG(b, c, d, a, X[0], 20, 0xe9b6c7aa);
        a = stepG(a, b, c, d, X[5], 5, 0xd62f105d);
        d = stepG(d, a, b, c, X[10], 9, 0x02441453);
        c = stepG(c, d, a, b, X[15], 14, 0xd8a1e681);
        b = stepG(b, c, d, a, X[4], 20, 0xe7d3fbc8);
        a = stepG(a, b, c, d, X[9], 5, 0x21e1cde6);
        d = stepG(d, a, b, c, X[14], 9, 0xc33707d6);
        c = stepG(c, d, a, b, X[3], 14, 0xf4d50d87);
        b = stepG(b, c, d, a, X[8], 20, 0x455a14ed);
        a = stepG(a, b, c, d, X[13], 5, 0xa9e3e905);
        d = stepG(d, a, b, c, X[2], 9, 0xfcefa3f8);
        c = stepG(c, d, a, b, X[7], 14, 0x676f02d9);
        b = stepG(b, c, d, a, X[12], 20, 0x8d2a4c8a);
        a = stepH(a, b, c, d, X[5], 4, 0xfffa3942);
        d = stepH(d, a, b, c, X[8], 11, 0x8771f681);
        c = stepH(c, d, a, b, X[11], 16, 0x6d9d6122);
        b = stepH(b, c, d, a, X[14], 23, 0xfde5380c);
        a = stepH(a, b, c, d, X[1], 4, 0xa4beea44);
        d = stepH(d, a, b, c, X[4], 11, 0x4bdecfa9);
        c = stepH(c, d, a, b, X[7], 16, 0xf6bb4b60);
        b = stepH(b, c, d, a, X[10], 23, 0xbebfbc70);
        a = stepH(a, b, c, d, X[13], 4, 0x289b7ec6);
        d = stepH(d, a, b, c, X[0], 11, 0xeaa127fa);
        c = stepH(c, d, a, b, X[3], 16, 0xd4ef3085);
        b = stepH(b, c, d, a, X[6], 23, 0x04881d05);
        a = stepH(a, b, c, d, X[9], 4, 0xd9d4d039);
        d = stepH(d, a, b, c, X[12], 11, 0xe6db99e5);
        c = stepH(c, d, a, b, X[15], 16, 0x1fa27cf8);
        b = stepH(b, c, d, a, X[2], 23, 0xc4ac5665);
        a = stepI(a, b, c, d, X[0], 6, 0xf4292244);
        d = stepI(d, a, b, c, X[7], 10, 0x432aff97);
        c = stepI(c, d, a, b, X[14], 15, 0xab9423a7);
        b = stepI(b, c, d, a, X[5], 21, 0xfc93a039);
        a = stepI(a, b, c, d, X[12], 6, 0x655b59c3);
        d = stepI(d, a, b, c, X[3], 10, 0x8f0ccc92);
        c = stepI(c, d, a, b, X[10], 15, 0xffeff47d);
        b = stepI(b, c, d, a, X[1], 21, 0x85845dd1);
        a = stepI(a, b, c, d, X[8], 6, 0x6fa87e4f);
        d = stepI(d, a, b, c, X[15], 10, 0xfe2ce6e0);
        c = stepI(c, d, a, b, X[6], 15, 0xa3014314);
        b = stepI(b, c, d, a, X[13], 21, 0x4e0811a1);
        a = stepI(a, b, c, d, X[4], 6, 0xf7537e82);
        d = stepI(d, a, b, c, X[11], 10, 0xbd3af235);
        c = stepI(c, d, a, b, X[2], 15, 0x2ad7d2bb);
        b = stepI(b, c, d, a, X[9], 21, 0xeb86d391);

        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;

        if(tag == null)
            Message.setMarker("");
    }


    public int getStateA() {
        return stateA;
    }


    public int getStateB() {
        return stateB;
    }


    public int getStateC() {
        return stateC;
    }


    public int getStateD() {
        return stateD;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[3])
                .append(stateA)
                .append(STRINGS[2])
                .append(stateB)
                .append(STRINGS[1])
                .append(stateC)
                .append(STRINGS[0])
                .append(stateD)
                .append('}');
        return builder.toString();
    }


    private void initState() {
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
    }


    /**
     * Implements auxiliary function F as defined in RFC 1321.
     *
     * @return transformed value.
     */

    private int auxF(int b, int c, int d) {
        return ((b & c) | ((~b) & d));
    }


    /**
     * Implements auxiliary function G as defined in RFC 1321.
     *
     * @return transformed value.
     */

    private int auxG(int b, int c, int d) {
        return ((b & d) | (c & (~d)));
    }


    /**
     * Implements auxiliary function H as defined in RFC 1321.
     *
     * @return transformed value.
     */

    private int auxH(int b, int c, int d) {
        return (b ^ c ^ d);
    }


    /**
     * Implements auxiliary function I as defined in RFC 1321.
     *
     * @return transformed value.
     */

    private int auxI(int b, int c, int d) {
        return c ^ (b | (~d));
    }


    /**
     * One step using auxiliary function F: adds F of <code>b</code>,
     * <code>c</code> and <code>d</code>, the input word and the constant
     * to <code>a</code>, rotates the sum left and adds <code>b</code>.
     *
     * @param x current input word.
     * @param s number of left bits to rotate.
     * @param t constant to use.
     *
     * @return transformed value.
     */

    private int stepF(int a, int b, int c, int d, int x, int s, int t) {
        return b + Bits.rotateLeft(a + auxF(b, c, d) + x + t, s);
    }


    /**
     * One step using auxiliary function G: adds G of <code>b</code>,
     * <code>c</code> and <code>d</code>, the input word and the constant
     * to <code>a</code>, rotates the sum left and adds <code>b</code>.
     *
     * @param x current input word.
     * @param s number of left bits to rotate.
     * @param t constant to use.
     *
     * @return transformed value.
     */

    private int stepG(int a, int b, int c, int d, int x, int s, int t) {
        return b + Bits.rotateLeft(a + auxG(b, c, d) + x + t, s);
    }


    /**
     * One step using auxiliary function H: adds H of <code>b</code>,
     * <code>c</code> and <code>d</code>, the input word and the constant
     * to <code>a</code>, rotates the sum left and adds <code>b</code>.
     *
     * @param x current input word.
     * @param s number of left bits to rotate.
     * @param t constant to use.
     *
     * @return transformed value.
     */

    private int stepH(int a, int b, int c, int d, int x, int s, int t) {
        return b + Bits.rotateLeft(a + auxH(b, c, d) + x + t, s);
    }


    /**
     * One step using auxiliary function I: adds I of <code>b</code>,
     * <code>c</code> and <code>d</code>, the input word and the constant
     * to <code>a</code>, rotates the sum left and adds <code>b</code>.
     *
     * @param x current input word.
     * @param s number of left bits to rotate.
     * @param t constant to use.
     *
     * @return transformed value.
     */

    private int stepI(int a, int b, int c, int d, int x, int s, int t) {
        return b + Bits.rotateLeft(a + auxI(b, c, d) + x + t, s);
    }
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private static final int INIT_A = 0x67452301;
    private static final int INIT_B = 0xefcdab89;
    private static final int INIT_C = 0x98badcfe;
    private static final int INIT_D = 0x10325476;
    private static final String[] STRINGS;

    static {
        String[] t = new String[4];
        java.util.Arrays.fill(t, "");
        int n = unpack("", '\u0004', 16, t, 0);
        unpack("", '\u0004', 117, t, n);
        STRINGS = t;
    }

    /**
     * Splits packed text into chunks, each but the first led by its length,
     * and unmasks every chunk into <code>target</code> starting at <code>index</code>.
     *
     * @return the index after the last stored string.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = (length > 0 ? packed.substring(position, position + chunkLength) : "").toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length)
                return index;
            chunkLength = packed.charAt(position);
            position++;
        }
    }

}
