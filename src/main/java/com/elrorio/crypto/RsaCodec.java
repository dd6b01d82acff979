package com.elrorio.crypto;

import com.elrorio.util.Preconditions;

import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * This class provides mechanism for RSA data encryption and decryption. Its instances are mutable
 * and non thread safe.
 * <p>
 * In order to encrypt the data it should be converted into the block
 * chain. Using the <code>blockSize</code> parameter you can control
 * how many characters each block will contain.
 */
public class RsaCodec {

    /**
     * Default value for the <code>blockSize</code>
     */

    public static final int DEFAULT_BLOCK_SIZE = 16;


    /**
     * Creates a new <code>RsaCodec</code> instance with default <code>blockSize</code> set to
     * {@link #DEFAULT_BLOCK_SIZE}.
     */
    public static RsaCodec create() {
        return new RsaCodec(DEFAULT_BLOCK_SIZE);
    }


    public RsaCodec(int blockSize) {
        Preconditions.checkLowerBound(blockSize, 0L, STRINGS[4]);
        this.blockSize = blockSize;
    }


    public RsaCodec() {
        this(DEFAULT_BLOCK_SIZE);
    }


    public int getBlockSize() {
        return blockSize;
    }


    public void setBlockSize(int blockSize) {
        Preconditions.checkLowerBound(blockSize, 0L, STRINGS[3]);
        this.blockSize = blockSize;
    }

    public String encrypt(final String text, final RsaKey key) {

        StringBuffer chainBuffer = new StringBuffer();

        StringBuffer zeroBuffer = new StringBuffer();
        for (int n = 0; n < text.length(); n++) {
            String l = Integer.toString(text.charAt(n));
            if (l.length() < 3)
                zeroBuffer.append("");
            zeroBuffer.append(l);

        }
        final String digits = zeroBuffer.toString();
        final int blockSize = this.blockSize * 3;
        int nb = digits.length() / blockSize + 1;
        for (int i = 0; i < nb; i++) {  //execute at least 1 time
            int start = i * blockSize;
            int end = (i + 1) * blockSize;
            if (start == (end > digits.length() ? digits.length() : end))
                break;
            String ts = digits.substring(start, end > digits.length() ? digits.length() : end);
            BigInteger c = applyKey(new BigInteger(ts), key);
            chainBuffer.append(c.toString()).append(STRINGS[2]);
        }
        return chainBuffer.toString();


    }


    public String decrypt(String text, RsaKey key) {

        StringBuffer buf = new StringBuffer();

        StringTokenizer tk = new StringTokenizer(text, STRINGS[1]);
        while (tk.hasMoreTokens()) {
            String token = tk.nextToken();
            final BigInteger c = new BigInteger(token);
            String z = applyKey(c, key).toString();
            if (z.length() % 3 != 0)
                z = "" + z;
            final int aw = 3;
            int ch = z.length() / aw;
            for (int i = 0; i < ch; i++) {
                int start = i * aw;
                int end = (i + 1) * aw;
                if (end > z.length())
                    end = z.length();
                buf.append((char) Integer.parseInt(z.substring(start, end)));
            }

        }
        return buf.toString();

    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(STRINGS[0])
                .append(blockSize)
                .append('}');
        return buffer.toString();
    }


    /**
     * Applies the given key to a single data block.
     *
     * @param c data block.
     * @return transformed data block.
     */
    private BigInteger applyKey(final BigInteger c, final RsaKey key) {
        return modPow(c, key.getExponent(), key.getModulus());
    }


    /**
     * Modular exponentiation: computes <code>x</code> raised to <code>y</code>
     * modulo <code>m</code> by square and multiply.
     */


    private BigInteger modPow(BigInteger x, BigInteger y, BigInteger m) {
        final BigInteger one = BigInteger.ONE;
        BigInteger t = one;
        BigInteger s = new BigInteger(x.toString());

        for (int i = 0, z = y.bitLength(); i < z; i++) {
            if (y.testBit(i))
                t = t.multiply(s).remainder(m);
            s = s.multiply(s).remainder(m);
        }
        return t;
    }


    private int blockSize;
    private static final String[] STRINGS;


    static {
        String[] t = new String[5];
        java.util.Arrays.fill(t, "");
        int n = unpack("", '\u0011', 78, t, 0);
        unpack("", '\u0015', 87, t, n);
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
                        mask = 118;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 102;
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
