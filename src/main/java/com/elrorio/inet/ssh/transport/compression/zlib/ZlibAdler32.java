/*
 * Computes the zlib Adler-32 checksum, continuing from a previous value by folding in len bytes
 * starting at index. A null buffer gives the starting value 1.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

final class ZlibAdler32 {
    /**
     * Largest prime below 65536; both running sums are reduced modulo it.
     */
    private static final int MOD_ADLER = 65521;
    /**
     * zlib's limit on bytes summed before s1 and s2 must be reduced to stay within 32 bits.
     */
    private static final int NMAX = 5552;

    long adler32(long adler, byte[] buf, int index, int len) {
        if (buf == null) {
            return 1L;
        }
        // The packed checksum keeps s1 in the low 16 bits and s2 in the high 16 bits.
        long s1 = adler & 0xFFFF;
        long s2 = (adler >> 16) & 0xFFFF;
        int k;

        // With len 0 the loop is skipped and the input comes back masked to 32 bits.
        while (len > 0) {
            k = len < NMAX ? len : NMAX;
            len -= k;
            // Unrolled by sixteen; the do-while below handles the remaining 1 to 15 bytes.
            while (k >= 16) {
                // The 0xff mask treats bytes as unsigned, so byte -1 adds 255.
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                s1 += (((long)buf[index++]) & 0xff);
                s2 += s1;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += (((long)buf[index++]) & 0xff);
                    s2 += s1;
                }
                while (--k != 0);
            }
            s1 %= MOD_ADLER;
            s2 %= MOD_ADLER;
        }
        // Starting from 1 with the single byte 97, s1 = 98 and s2 = 98, giving 0x00620062.
        return (s2 << 16) | s1;
    }
}
