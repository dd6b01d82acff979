/*
 * Walks the elements of an array in index order as a read-only Iterator, and its remove always
 * throws.
 */
package com.elrorio.util.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {

    private final T[] items;
    /**
     * Position of the element returned last. It starts at -1 so that the first next call reads
     * slot 0.
     */
    private int index;
    private static final String removeMessage;

    static {
        // Decodes the stored message.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 89; break;
                case 1: key = 48; break;
                case 2: key = 50; break;
                case 3: key = 8; break;
                case 4: key = 41; break;
                case 5: key = 102; break;
                default: key = 109; break;
            }
            chars[i] = (char) (chars[i] ^ (70 ^ key));
        }
        removeMessage = new String(chars).intern();
    }

    public static <T> Iterator<T> iteratorOf(T[] items) {
        return new ArrayIterator<T>(items);
    }

    public ArrayIterator(T[] items) {
        this.items = items;
        index = -1;
    }

    @Override
    public boolean hasNext() {
        // With three items, index runs -1, 0, 1, 2, and at 2 the test 2 < 2 fails. An empty array
        // fails at once, since -1 < -1 is false.
        return index < items.length - 1;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The pre-increment moves to the next slot before reading it, so index always equals the
        // position just returned.
        return items[++index];
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(removeMessage);
    }
}
