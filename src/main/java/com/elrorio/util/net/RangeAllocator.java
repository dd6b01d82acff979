/*
 * Hands out distinct ints from an inclusive range [min, max] inside 1..65535, tracking used values
 * in a BitSet where bit i stands for min + i. allocate takes the lowest clear bit and release
 * clears one. The setters re-index the bits that are still held through rebuild. Every public
 * method except toString synchronizes on the instance, so the bounds and the bit set change
 * together.
 */
package com.elrorio.util.net;

import com.elrorio.util.Checks;

import java.util.BitSet;

/**
 * Allocates unique integers within a configurable range.
**/
public class RangeAllocator {

    /**
     * The default lower bound.
    **/
    public static final int MIN = 1;

    /**
     * The maximum value for a 16-bit unsigned integer.
     */
    public static final int MAX = (1<<16) - 1; // max unsigned int16 value

    /**
     * Creates an allocator that generates numbers
     * between MIN and MAX (1 and 65535).
    **/
    public RangeAllocator() {
        this(MIN, MAX);
    }

    /**
     * Number from min (inclusive)
    **/
    private int min;

    /**
     * Number up to max (inclusive)
    **/
    private int max;

    /**
     * Creates an allocator that delivers numbers between the values specified
     * by {@code min} and {@code max}, both inclusive.
    **/
    public RangeAllocator(int min, int max) {
        Checks.checkInRange(min, MIN, MAX, STRINGS[7]);
        Checks.checkInRange(max, MIN, MAX, STRINGS[3]);
        Checks.checkAtLeast(max, min, STRINGS[3]);

        this.min = min;
        this.max = max;
        // A BitSet's constructor size is only a capacity hint and the set grows on demand, so max
        // - min bits is enough for max - min + 1 values.
        allocated = new BitSet(max - min);
    }

    public synchronized int getMin() {
        return min;
    }

    public synchronized void setMin(int min) {
        Checks.checkInRange(min, MIN, MAX, STRINGS[2]);
        Checks.checkAtLeast(max, min, STRINGS[2]);

        // rebuild must run before the field changes, because it maps old bits through the current
        // this.min; e.g. with old min 1, bit 4 (value 5) becomes bit 2 when the new min is 3.
        rebuild(min, max);
        this.min = min;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        Checks.checkInRange(max, MIN, MAX, STRINGS[4]);
        Checks.checkAtLeast(max, min, STRINGS[2]);

        rebuild(min, max);
        this.max = max;
    }

    public synchronized void setRange(int min, int max){
        Checks.checkInRange(min, MIN,  MAX, STRINGS[3]);
        Checks.checkInRange(max, MIN, MAX, STRINGS[3]);
        Checks.checkAtLeast(max, min, STRINGS[3]);

        rebuild(min, max);
        this.min = min;
        this.max = max;
    }

    public synchronized int allocate() throws TransportException{
        // Takes the lowest free offset, so released values are reused smallest first; when offsets
        // 0..range-1 are all set, nextClearBit returns range, e.g. min 10 and max 12 with three
        // values out gives 3, which equals range.
        int next = allocated.nextClearBit(0);
        int range = max - min + 1;
        if(next == range){
            throw new TransportException(STRINGS[5]);
        }
        allocated.set(next, true);
        return min+next;
    }

    public synchronized void release(int number){
        // Converts the value to its offset; releasing a value that isn't held just clears a bit
        // that is already clear.
        int index = number - min;
        allocated.set(index, false);
    }

    @Override
    public String toString(){
        return STRINGS[0] + min + STRINGS[6]
            + max + STRINGS[1] + allocated + '}';
    }

    private void rebuild(int min, int max){
        BitSet replacement = new BitSet(max - min);
        // size() is the set's capacity in bits, so every set bit is visited; held values outside
        // the new bounds are dropped and no longer tracked.
        for(int i = 0, s = allocated.size(); i < s; i++){
            if(allocated.get(i)){
                int port = this.min + i;
                if(min <= port && port <= max){
                    replacement.set(port-min, true); // range changed so index changed
                }
            }
        }
        allocated = replacement;
    }

    /**
     * Holds the offsets from min of the values handed out; rebuild replaces it with a new set
     * rather than changing it in place.
     */
    private BitSet allocated;
    /**
     * Holds the messages for the range checks and the full-range exception, and the text pieces
     * used by toString.
     */
    private static final String[] STRINGS;

    // decodes the obfuscated string table, stored as two encoded parts
    static {
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = '\u0015';
        int seed = 63;
        boolean secondPart = false;
        int index = -1;
        // Reads two encoded runs: when the first ends, the loop restarts with the second run's own
        // first length and XOR seed, then stops when that run is used up.
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 79;
                        break;
                    case 4:
                        key = 73;
                        break;
                    case 5:
                        key = 45;
                        break;
                    default:
                        key = 86;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < length) {
                segmentLength = encoded.charAt(index);
            } else if (!secondPart) {
                secondPart = true;
                encoded = "";
                length = encoded.length();
                segmentLength = '\r';
                seed = 2;
                index = -1;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }
}
