/*
 * Adapts an Enumeration to the Iterator interface by forwarding hasNext and next and refusing
 * remove. iterableOf wraps the enumeration in an EnumerationIterable so it can feed a for-each
 * loop.
 */
package com.elrorio.util.collect;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

    private final Enumeration<T> enumeration;
    /**
     * Message carried by the exception that remove throws; it is built once, when the class loads.
     */
    private static final String removeMessage;

    static {
        // Decodes the stored message.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 54; break;
                case 1: key = 43; break;
                case 2: key = 121; break;
                case 3: key = 17; break;
                case 4: key = 92; break;
                case 5: key = 37; break;
                default: key = 112; break;
            }
            chars[i] = (char) (chars[i] ^ (20 ^ key));
        }
        removeMessage = new String(chars).intern();
    }

    public static <T> Iterator<T> iteratorOf(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    /**
     * The parameter is a raw Enumeration, so its element type is taken from the caller's T without
     * any check.
     */
    public static <T> Iterable<T> iterableOf(Enumeration enumeration) {
        return new EnumerationIterable<T>(enumeration);
    }

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    @Override
    public T next() {
        // Past the end, nextElement throws NoSuchElementException, which meets the Iterator
        // contract without a hasNext check here.
        return enumeration.nextElement();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(removeMessage);
    }
}
