package com.elrorio.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ArrayUtils {
    private static final String[] strings;

    static {
        // Decodes the string table: each chunk is XOR-ed with a per-block seed and a 7-value key.
        final String[] array = new String[6];
        Arrays.fill(array, "");
        int n = 0;
        String s = "";
        int length = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int seed = 25;
        boolean lastBlock = false;
        ++position;
        String substring = length > 0 ? s.substring(position, position + chunkLength) : s;
        while (length > 0) {
            final char[] charArray = substring.toCharArray();
            for (int k = 0; k < charArray.length; ++k) {
                final int key;
                switch (k % 7) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 21;
                        break;
                    case 4:
                        key = 80;
                        break;
                    case 5:
                        key = 46;
                        break;
                    default:
                        key = 118;
                        break;
                }
                charArray[k] ^= (char) (seed ^ key);
            }
            array[n++] = new String(charArray).intern();
            if ((position += chunkLength) < length) {
                chunkLength = s.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                s = "";
                length = "".length();
                chunkLength = '\u0002';
                position = -1;
                lastBlock = true;
            }
            seed = lastBlock ? 47 : 25;
            ++position;
            substring = s.substring(position, position + chunkLength);
        }
        strings = array;
    }

    private ArrayUtils() {
    }

    public static <T> boolean isNotEmpty(final T[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return false;
        }
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        return array.length > 0;
    }

    public static <T> boolean isNotEmpty(final byte[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return false;
        }
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        return array.length > 0;
    }

    public static <T> boolean isNotEmpty(final short[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return false;
        }
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        return array.length > 0;
    }

    public static <T> boolean isNotEmpty(final char[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return false;
        }
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        return array.length > 0;
    }

    public static <T> boolean isNotEmpty(final int[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return false;
        }
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        return array.length > 0;
    }

    public static <T> boolean isNotEmpty(final long[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return false;
        }
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        return array.length > 0;
    }

    @SafeVarargs
    public static <T extends Object> T[] reverse(final T... array) {
        final T[] copy = array.clone();
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < copy.length; ++i) {
            if (flag == null) {
                break;
            }
            copy[i] = array[array.length - i - 1];
        }
        return copy;
    }

    public static <T extends Object> T[] sort(final T[] a) {
        Arrays.sort(a);
        return a;
    }

    public static <T extends Object> T[] sort(final T[] array, final Comparator<T> c) {
        Arrays.sort(array, c);
        return array;
    }

    public static byte[] fill(final byte[] array, int i, final int n, final byte b) {
        final String flag = Preconditions.getFlag();
        final int n2 = i + n;
        while (i < n2) {
            if (flag == null) {
                break;
            }
            array[i] = b;
            ++i;
        }
        return array;
    }

    public static byte[] fill(final byte[] array, final byte b) {
        return fill(array, 0, array.length, b);
    }

    public static <T extends Object> boolean contains(final T[] array, final T t) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final T t2 = array[i];
            if (flag == null) {
                break;
            }
            if (t2 != null && t2.equals(t)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final byte[] array, final byte b) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final byte b2 = array[i];
            if (flag == null) {
                return (b2 & 1) != 0;
            }
            if (b2 == b) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final short[] array, final short n) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final short n2 = array[i];
            if (flag == null) {
                return (n2 & 1) != 0;
            }
            if (n2 == n) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final int[] array, final int n) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final int n2 = array[i];
            if (flag == null) {
                return (n2 & 1) != 0;
            }
            if (n2 == n) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final long[] array, final long n) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final long n2 = array[i];
            if (flag == null) {
                return n2 != n;
            }
            if (n2 == n) {
                return true;
            }
        }
        return false;
    }

    public static <T extends Object, V extends Object> V[] copy(final T[] array, final int n, final V[] array2, final int n2, final int length) {
        System.arraycopy(array, n, array2, n2, length);
        return array2;
    }

    public static <T extends Object, V extends Object> V[] copy(final T[] array, final int n, final V[] array2) {
        return copy(array, n, array2, 0, array2.length);
    }

    public static <T extends Object, V extends Object> V[] copy(final T[] array, final V[] array2) {
        return copy(array, 0, array2);
    }

    public static byte[] copy(final byte[] array, final int n, final byte[] array2, final int n2, final int length) {
        System.arraycopy(array, n, array2, n2, length);
        return array2;
    }

    public static byte[] copy(final byte[] array, final int n, final byte[] array2) {
        return copy(array, n, array2, 0, array2.length);
    }

    public static byte[] copy(final byte[] array, final byte[] array2) {
        return copy(array, 0, array2);
    }

    public static byte[] copyOfRange(final byte[] array, final int n, final int n2) {
        return copy(array, n, new byte[n2 - n], 0, n2 - n);
    }

    public static byte[] copyFrom(final byte[] array, final int n) {
        return subArray(array, n, array.length);
    }

    public static byte[] concat(final byte[]... array) {
        int n = 0;
        final String flag = Preconditions.getFlag();
        for (final byte[] array2 : array) {
            n += array2.length;
            if (flag == null) {
                break;
            }
        }
        final byte[] array3 = new byte[n];
        int n2 = 0;
        for (final byte[] array2 : array) {
            if (flag == null) {
                return array2;
            }
            System.arraycopy(array2, 0, array3, n2, array2.length);
            n2 += array2.length;
        }
        return array3;
    }

    public static byte[] append(final byte[] array, final byte b) {
        final byte[] array2 = new byte[array.length + 1];
        System.arraycopy(array, 0, array2, 0, array.length);
        array2[array.length] = b;
        return array2;
    }

    public static boolean startsWith(final byte[] array, final byte[] array2) {
        return startsWith(array, array2, 0);
    }

    public static boolean startsWith(final byte[] array, final byte[] array2, int n) {
        final String flag = Preconditions.getFlag();
        if (flag == null) {
            return (n & 1) != 0;
        }
        if (n < 0 || n > array.length - array2.length) {
            return false;
        }
        int n2 = 0;
        int length = array2.length;
        while (--length >= 0) {
            if (array[n++] != array2[n2++]) {
                return false;
            }
        }
        return true;
    }

    public static boolean endsWith(final byte[] array, final byte[] array2, final int n) {
        return startsWith(array, array2, n - array2.length);
    }

    public static boolean endsWith(final byte[] array, final byte[] array2) {
        return endsWith(array, array2, array.length);
    }

    public static int indexOf(final byte[] array, final byte b) {
        return indexOf(array, b, 0);
    }

    public static int indexOf(final byte[] array, final byte b, final int n) {
        return indexOf(array, b, n, array.length);
    }

    public static int indexOf(final byte[] array, final byte b, final int n, final int n2) {
        final String flag = Preconditions.getFlag();
        for (int i = n; i < n2; ++i) {
            if (flag == null) {
                return b;
            }
            if (b == array[i]) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(final byte[] array, final byte[] array2) {
        return indexOf(array, array2, 0);
    }

    public static int indexOf(final byte[] array, final byte[] array2, final int n) {
        return indexOf(array, array2, n, array.length);
    }

    public static int indexOf(final byte[] array, final byte[] array2, int i, final int n) {
        final String flag = Preconditions.getFlag();
        for (; i < n; ++i) {
            final byte b = array[i];
            if (flag == null) {
                return b;
            }
            if (b != array2[0]) {
                continue;
            }
            // scan with a separate index so a partial match does not skip candidate positions
            int j = 0;
            int k = i;
            while (j < array2.length && k < n && array[k] == array2[j]) {
                ++j;
                ++k;
            }
            if (j == array2.length && k <= n) {
                return k - j;
            }
        }
        return -1;
    }

    public static int lastIndexOf(final byte[] array, final byte b) {
        return lastIndexOf(array, b, 0);
    }

    // searches backwards from the end of the array down to index i
    public static int lastIndexOf(final byte[] array, final byte b, final int i) {
        final String flag = Preconditions.getFlag();
        for (int j = array.length - 1; j >= i; --j) {
            if (flag == null) {
                return b;
            }
            if (b == array[j]) {
                return j;
            }
        }
        return -1;
    }

    public static byte[] subArray(final byte[] array, final int n, final int n2) {
        final byte[] array2 = new byte[n2 - n];
        System.arraycopy(array, n, array2, 0, array2.length);
        return array2;
    }

    public static byte[][] split(final byte[] array, final byte[] array2) {
        final List<byte[]> list = new LinkedList<byte[]>();
        final String flag = Preconditions.getFlag();
        int i = 0;
        while (i < array.length) {
            final int n = indexOf(array, array2, i);
            if (flag == null) {
                if (n < -1) {
                    list.add(copyFrom(array, i));
                }
                return list.toArray(new byte[list.size()][]);
            }
            if (n == -1) {
                break;
            }
            list.add(subArray(array, i, n));
            i = n + array2.length;
        }
        if (flag != null && i < array.length) {
            list.add(copyFrom(array, i));
        }
        return list.toArray(new byte[list.size()][]);
    }

    public static boolean prefixMatches(final byte[] array, final byte[] array2, final int n) {
        final String flag = Preconditions.getFlag();
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        if (array.length < n || array2.length < n) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean regionMatches(final byte[] array, final int i, final byte[] array2, final int n, final int n2) {
        final String flag = Preconditions.getFlag();
        if (flag == null) {
            return (i & 1) != 0;
        }
        if (i < array.length && array.length - i >= n2 && n < array2.length && array2.length - n >= n2) {
            for (int j = 0; j < n2; ++j) {
                if (array[j + i] != array2[j + n]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String toString(final Object[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return ArrayUtils.strings[3];
        }
        if (array.length == 0) {
            return ArrayUtils.strings[1];
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < array.length; ++i) {
            if (i > 0) {
                sb.append(ArrayUtils.strings[2]);
            }
            sb.append(String.valueOf(array[i]));
            if (flag == null) {
                break;
            }
        }
        sb.append(']');
        return sb.toString();
    }

    public static String toHexString(final byte[] array, final int n) {
        final String flag = Preconditions.getFlag();
        if (array == null) {
            return ArrayUtils.strings[3];
        }
        if (n == 0) {
            return ArrayUtils.strings[1];
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        final int min = Math.min(array.length, n);
        for (int i = 0; i < min; ++i) {
            int value = i;
            if (flag != null) {
                if (i > 0) {
                    sb.append(ArrayUtils.strings[2]);
                }
                value = array[i] & 0xFF;
            }
            if (value < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(array[i] & 0xFF));
            if (flag == null) {
                break;
            }
        }
        sb.append(']');
        return sb.toString();
    }

    public static String toHexString(final byte[] array) {
        final String flag = Preconditions.getFlag();
        final int length;
        if (flag != null && array == null) {
            length = 0;
        } else {
            length = array.length;
        }
        return toHexString(array, length);
    }

    public static String toHexString(final long[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return ArrayUtils.strings[5];
        }
        if (array.length == 0) {
            return ArrayUtils.strings[4];
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < array.length; ++i) {
            boolean pad = false;
            if (flag != null) {
                if (i > 0) {
                    sb.append(ArrayUtils.strings[0]);
                }
                pad = array[i] < 16L;
            }
            if (pad) {
                sb.append('0');
            }
            sb.append(Long.toHexString(array[i]));
            if (flag == null) {
                break;
            }
        }
        sb.append(']');
        return sb.toString();
    }

    public static String toHexString(final int[] array) {
        final String flag = Preconditions.getFlag();
        if (flag != null && array == null) {
            return ArrayUtils.strings[3];
        }
        if (array.length == 0) {
            return ArrayUtils.strings[1];
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < array.length; ++i) {
            int value = i;
            if (flag != null) {
                if (i > 0) {
                    sb.append(ArrayUtils.strings[2]);
                }
                value = array[i];
            }
            if (value < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(array[i]));
            if (flag == null) {
                break;
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
