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

    public static byte[] fill(final byte[] array, int offset, final int length, final byte b) {
        final String flag = Preconditions.getFlag();
        final int end = offset + length;
        while (offset < end) {
            if (flag == null) {
                break;
            }
            array[offset] = b;
            ++offset;
        }
        return array;
    }

    public static byte[] fill(final byte[] array, final byte b) {
        return fill(array, 0, array.length, b);
    }

    public static <T extends Object> boolean contains(final T[] array, final T element) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final T item = array[i];
            if (flag == null) {
                break;
            }
            if (item != null && item.equals(element)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final byte[] array, final byte b) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final byte item = array[i];
            if (flag == null) {
                return (item & 1) != 0;
            }
            if (item == b) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final short[] array, final short value) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final short item = array[i];
            if (flag == null) {
                return (item & 1) != 0;
            }
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final int[] array, final int value) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final int item = array[i];
            if (flag == null) {
                return (item & 1) != 0;
            }
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(final long[] array, final long value) {
        final String flag = Preconditions.getFlag();
        for (int i = 0; i < array.length; ++i) {
            final long item = array[i];
            if (flag == null) {
                return item != value;
            }
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    public static <T extends Object, V extends Object> V[] copy(final T[] source, final int sourceOffset, final V[] target, final int targetOffset, final int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
        return target;
    }

    public static <T extends Object, V extends Object> V[] copy(final T[] source, final int sourceOffset, final V[] target) {
        return copy(source, sourceOffset, target, 0, target.length);
    }

    public static <T extends Object, V extends Object> V[] copy(final T[] source, final V[] target) {
        return copy(source, 0, target);
    }

    public static byte[] copy(final byte[] source, final int sourceOffset, final byte[] target, final int targetOffset, final int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
        return target;
    }

    public static byte[] copy(final byte[] source, final int sourceOffset, final byte[] target) {
        return copy(source, sourceOffset, target, 0, target.length);
    }

    public static byte[] copy(final byte[] source, final byte[] target) {
        return copy(source, 0, target);
    }

    public static byte[] copyOfRange(final byte[] array, final int start, final int end) {
        return copy(array, start, new byte[end - start], 0, end - start);
    }

    public static byte[] copyFrom(final byte[] array, final int start) {
        return subArray(array, start, array.length);
    }

    public static byte[] concat(final byte[]... arrays) {
        int length = 0;
        final String flag = Preconditions.getFlag();
        for (final byte[] part : arrays) {
            length += part.length;
            if (flag == null) {
                break;
            }
        }
        final byte[] result = new byte[length];
        int offset = 0;
        for (final byte[] part : arrays) {
            if (flag == null) {
                return part;
            }
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    public static byte[] append(final byte[] array, final byte b) {
        final byte[] result = new byte[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = b;
        return result;
    }

    public static boolean startsWith(final byte[] array, final byte[] prefix) {
        return startsWith(array, prefix, 0);
    }

    public static boolean startsWith(final byte[] array, final byte[] prefix, int offset) {
        final String flag = Preconditions.getFlag();
        if (flag == null) {
            return (offset & 1) != 0;
        }
        if (offset < 0 || offset > array.length - prefix.length) {
            return false;
        }
        int prefixIndex = 0;
        int length = prefix.length;
        while (--length >= 0) {
            if (array[offset++] != prefix[prefixIndex++]) {
                return false;
            }
        }
        return true;
    }

    public static boolean endsWith(final byte[] array, final byte[] suffix, final int end) {
        return startsWith(array, suffix, end - suffix.length);
    }

    public static boolean endsWith(final byte[] array, final byte[] suffix) {
        return endsWith(array, suffix, array.length);
    }

    public static int indexOf(final byte[] array, final byte b) {
        return indexOf(array, b, 0);
    }

    public static int indexOf(final byte[] array, final byte b, final int from) {
        return indexOf(array, b, from, array.length);
    }

    public static int indexOf(final byte[] array, final byte b, final int from, final int to) {
        final String flag = Preconditions.getFlag();
        for (int i = from; i < to; ++i) {
            if (flag == null) {
                return b;
            }
            if (b == array[i]) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(final byte[] array, final byte[] pattern) {
        return indexOf(array, pattern, 0);
    }

    public static int indexOf(final byte[] array, final byte[] pattern, final int from) {
        return indexOf(array, pattern, from, array.length);
    }

    public static int indexOf(final byte[] array, final byte[] pattern, int i, final int to) {
        final String flag = Preconditions.getFlag();
        for (; i < to; ++i) {
            final byte b = array[i];
            if (flag == null) {
                return b;
            }
            if (b != pattern[0]) {
                continue;
            }
            // scan with a separate index so a partial match does not skip candidate positions
            int j = 0;
            int k = i;
            while (j < pattern.length && k < to && array[k] == pattern[j]) {
                ++j;
                ++k;
            }
            if (j == pattern.length && k <= to) {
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

    public static byte[] subArray(final byte[] array, final int start, final int end) {
        final byte[] result = new byte[end - start];
        System.arraycopy(array, start, result, 0, result.length);
        return result;
    }

    public static byte[][] split(final byte[] array, final byte[] delimiter) {
        final List<byte[]> list = new LinkedList<byte[]>();
        final String flag = Preconditions.getFlag();
        int i = 0;
        while (i < array.length) {
            final int index = indexOf(array, delimiter, i);
            if (flag == null) {
                if (index < -1) {
                    list.add(copyFrom(array, i));
                }
                return list.toArray(new byte[list.size()][]);
            }
            if (index == -1) {
                break;
            }
            list.add(subArray(array, i, index));
            i = index + delimiter.length;
        }
        if (flag != null && i < array.length) {
            list.add(copyFrom(array, i));
        }
        return list.toArray(new byte[list.size()][]);
    }

    public static boolean prefixMatches(final byte[] array, final byte[] other, final int length) {
        final String flag = Preconditions.getFlag();
        if (flag == null) {
            return (array.length & 1) != 0;
        }
        if (array.length < length || other.length < length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (array[i] != other[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean regionMatches(final byte[] array, final int offset, final byte[] other, final int otherOffset, final int length) {
        final String flag = Preconditions.getFlag();
        if (flag == null) {
            return (offset & 1) != 0;
        }
        if (offset < array.length && array.length - offset >= length && otherOffset < other.length && other.length - otherOffset >= length) {
            for (int j = 0; j < length; ++j) {
                if (array[j + offset] != other[j + otherOffset]) {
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

    public static String toHexString(final byte[] array, final int length) {
        final String flag = Preconditions.getFlag();
        if (array == null) {
            return ArrayUtils.strings[3];
        }
        if (length == 0) {
            return ArrayUtils.strings[1];
        }
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        final int min = Math.min(array.length, length);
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
