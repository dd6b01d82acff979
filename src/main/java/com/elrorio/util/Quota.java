/*
 * Tracks consumption against a fixed, non-negative limit. Consume adds to used but clamps each
 * amount to what remains, and reset sets used back to zero. The static block fills a string table
 * once, at class load. Its entries serve as the precondition messages and as the text around the
 * numbers in toString. Instances are mutable and unsynchronized.
 */
package com.elrorio.util;

/**
 * Allocated/limited resource manager for specifying quotas.
 */
public class Quota {
    private final long limit;
    /**
     * Starts at 0 and, through consume and reset, stays within 0..limit.
     */
    private long used;

    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 13;
        int key = 116;
        int pos = -1;
        boolean second = false;
        // the packed data holds length-prefixed segments; two packed blocks are decoded with different keys
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int n;
                switch (i % 7) {
                case 0: {
                    n = 8;
                    break;
                }
                case 1: {
                    n = 7;
                    break;
                }
                case 2: {
                    n = 74;
                    break;
                }
                case 3: {
                    n = 78;
                    break;
                }
                case 4: {
                    n = 45;
                    break;
                }
                case 5: {
                    n = 122;
                    break;
                }
                default: {
                    n = 83;
                    break;
                }
                }
                chars[i] = (char)(chars[i] ^ (key ^ n));
            }
            decoded[count++] = new String(chars).intern();
            // Each later segment's length is read from the character right after the previous
            // segment, and pos++ at the top of the loop skips that length character.
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            second = true;
            packed = "";
            packedLength = "".length();
            segmentLength = 10;
            key = 9;
            pos = -1;
        }
        strings = decoded;
    }

    public Quota(long limit) {
        // A negative limit is rejected; a limit of zero gives a quota that is exhausted from the
        // start.
        Preconditions.checkNotLessThan(limit, 0L, strings[1]);
        this.limit = limit;
    }

    public long getLimit() {
        return limit;
    }

    public long getUsed() {
        return used;
    }

    public long getRemaining() {
        return limit - used;
    }

    public Quota consumeOne() {
        return consume(1L);
    }

    public Quota consume(long amount) {
        Preconditions.checkNotLessThan(amount, 0L, strings[3]);
        // Example: with limit 10 and used 8, consume(5) adds min(2, 5) = 2, so used becomes 10 and
        // the other 3 are dropped without error.
        long consumed = Math.min(getRemaining(), amount);
        used += consumed;
        return this;
    }

    public Quota reset() {
        used = 0;
        return this;
    }

    /**
     * Under consume alone, used reaches limit at most, so this becomes true once remaining hits
     * zero.
     */
    public boolean isExhausted() {
        return limit <= used;
    }

    @Override
    public String toString() {
        // Appends limit and used between entries of the string table, then a closing brace.
        return new StringBuilder().append(strings[0]).append(limit).append(strings[2]).append(used).append('}').toString();
    }
}
