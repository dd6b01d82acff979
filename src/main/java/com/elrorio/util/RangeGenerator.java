package com.elrorio.util;

/**
 * Hands out the numbers of a range in order, from its minimum up to its maximum.
 */
public class RangeGenerator {

    private final long max;
    private long next;

    public RangeGenerator(long min, long max) {
        Preconditions.checkOrdered(max, min, null);
        this.max = max;
        this.next = min;
    }

    /**
     * Returns the next number; past the maximum it throws {@link IllegalStateException}.
     */
    public synchronized long next() {
        Preconditions.checkState(next <= max, null);
        return next++;
    }
}
