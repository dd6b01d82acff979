package com.elrorio.util;

/**
 * The older code's argument and state checks; each one hands on to {@link Preconditions}.
 */
public final class Checks {

    /**
     * Obfuscation flags; false runs the real path.
     */
    public static boolean flag;

    public static boolean active;

    public static boolean toggled;

    private Checks() {
    }

    /**
     * The obfuscation state read by the flag tests; non-null runs the real path.
     */
    public static String state() {
        return Preconditions.tag();
    }

    public static void checkNotNull(Object value) {
        Preconditions.checkNotNull(value);
    }

    public static void notNull(Object value) {
        Preconditions.checkNotNull(value);
    }

    public static void checkValue(Object value) {
        Preconditions.checkNotNull(value);
    }

    /**
     * Checks that the string is neither null nor empty.
     */
    public static void notEmpty(String value) {
        Preconditions.checkNotNull(value);
        Preconditions.checkArgumentFalse(value.isEmpty(), null);
    }

    public static void checkNotEmpty(String value) {
        notEmpty(value);
    }

    public static void checkArgument(boolean condition, String message) {
        Preconditions.checkArgument(condition, message);
    }

    public static void isTrue(boolean condition, String message) {
        Preconditions.checkArgument(condition, message);
    }

    public static void checkState(boolean condition, String message) {
        Preconditions.checkState(condition, message);
    }

    public static void checkMinimum(long value, long min, String message) {
        Preconditions.checkMinimum(value, min, message);
    }

    public static void checkMin(long value, long min, String message) {
        Preconditions.checkMinimum(value, min, message);
    }

    public static void checkAtLeast(long value, long min, String message) {
        Preconditions.checkAtLeast(value, min, message);
    }

    public static void checkRange(long value, long min, String message) {
        Preconditions.checkMinimum(value, min, message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        Preconditions.checkRange(value, min, max, message);
    }

    /**
     * Checks that offset and length name a range inside the array.
     */
    public static void checkRange(byte[] array, int offset, int length) {
        Preconditions.checkNotNull(array);
        if (offset < 0 || length < 0 || offset > array.length - length) {
            throw new IndexOutOfBoundsException();
        }
    }

    public static void checkInRange(long value, long min, long max, String message) {
        Preconditions.checkInRange(value, min, max, message);
    }
}
