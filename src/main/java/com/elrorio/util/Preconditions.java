/*
 * Static checks that throw when a condition fails: checkNotNull throws NullPointerException,
 * checkState throws IllegalStateException, and every other check funnels into checkArgument, which
 * throws IllegalArgumentException with the given message, possibly null. Several methods repeat
 * the same test under different names, so changing one bound leaves its siblings as they were.
 */
package com.elrorio.util;

/**
 * Argument and state checks. Each check throws when its condition fails, with the message given.
 */
public final class Preconditions {

    /**
     * The obfuscation tag read by the flag tests; non-null runs the real path.
     */
    private static String tag = "";

    private Preconditions() {
    }

    public static String tag() {
        return tag;
    }

    public static String getFlag() {
        return tag;
    }

    /**
     * A null value is ignored, so tag keeps its last non-null value, and tag() and getFlag() never
     * return null.
     */
    public static void setTag(String value) {
        if (value != null) {
            tag = value;
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgumentFalse(boolean condition, String message) {
        checkArgument(!condition, message);
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Checks that value is at least min.
     */
    public static void checkArgument(long value, long min, String message) {
        // This overloads checkArgument(boolean, String); a call with three arguments picks this
        // inclusive bound check, so value 5 with min 5 passes and 4 fails.
        checkArgument(value >= min, message);
    }

    public static void checkLongArgument(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkLowerBound(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkNotLessThan(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMinimum(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkUpperBound(long value, long max, String message) {
        checkArgument(value <= max, message);
    }

    /**
     * Takes max first, then min; equal values pass, so a one-number range such as (7, 7) is
     * accepted.
     */
    public static void checkOrdered(long max, long min, String message) {
        checkArgument(max >= min, message);
    }

    /**
     * Both bounds are inclusive: with min 1 and max 5, the values 1 and 5 pass, while 0 and 6
     * fail.
     */
    public static void checkInRange(long value, long min, long max, String message) {
        checkArgument(min <= value && value <= max, message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        checkInRange(value, min, max, message);
    }
}
