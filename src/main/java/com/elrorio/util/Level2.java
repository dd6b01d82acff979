package com.elrorio.util;

/**
 * Logger2 message level.
 *
 * <p>
 *
 * A level is used to signify the severity of a particular message.
 */
public final class Level2 implements Comparable {

    /**
     * Error level.
     */
    public static final Level2 ERROR;

    /**
     * Warning level.
     */
    public static final Level2 WARN;

    /**
     * Information level.
     */
    public static final Level2 INFO;

    /**
     * Debug level.
     */
    public static final Level2 DEBUG;

    private String name;
    private int    value;

    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 5;
        int key = 102;
        int pos = -1;
        boolean second = false;
        // the packed data holds length-prefixed segments; two packed blocks are decoded with different keys
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int n;
                switch (i % 7) {
                case 0:
                    n = 103;
                    break;
                case 1:
                    n = 126;
                    break;
                case 2:
                    n = 68;
                    break;
                case 3:
                    n = 32;
                    break;
                case 4:
                    n = 58;
                    break;
                case 5:
                    n = 45;
                    break;
                default:
                    n = 116;
                    break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ n));
            }
            decoded[count++] = new String(chars).intern();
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
            segmentLength = 4;
            key = 115;
            pos = -1;
        }
        ERROR = new Level2(decoded[1], 1);
        WARN  = new Level2(decoded[2], 2);
        INFO  = new Level2(decoded[0], 3);
        DEBUG = new Level2(decoded[3], 4);
    }

    protected Level2(String name, int value) {
        Checks.notNull(name);
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the level's name.
     *
     * @return Level name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the level's numeric value.
     *
     * @return Numeric value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the level's numeric value.
     *
     * @return Numeric value.
     */
    @Override
    public int hashCode() {
        return value;
    }

    /**
     * Returns a string describing this object, consisting of the level's name.
     *
     * @return Name of the level.
     */
    @Override
    public String toString() {
        return name;
    }

	/**
     * Compares two objects for ordering.
     *
     * @param	o Object to compare to.
     *
     * @return	0 if both objects are of equal value, 1 if this object is of higher
     *			value, -1 if this object is of lower value.
     */
	@Override
	public int compareTo(Object o) {
		Level2 other = (Level2)o;
		if (value > other.value) return 1;
		if (value < other.value) return -1;
		return 0;
	}
}
