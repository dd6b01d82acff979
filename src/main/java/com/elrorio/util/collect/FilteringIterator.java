/*
 * Yields only the source elements that pass a predicate by looking one element ahead. hasNext
 * pulls from the source until it finds a match and parks it in pending, and next hands that parked
 * element out. The static filtered overloads first turn a collection, enumeration or array into an
 * iterator. Removal is passed to the source and is allowed only straight after next.
 */
package com.elrorio.util.collect;

import com.elrorio.util.Preconditions;
import com.elrorio.util.functional.Predicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteringIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> source;
    private final Predicate<? super T> predicate;
    /**
     * Matched element waiting to be returned; it holds meaning only while ready is true.
     */
    private T pending;
    private boolean ready;
    /**
     * True only between a next call and the following hasNext or remove, because advance moves the
     * source past the returned element.
     */
    private boolean removable;
    private static final String removeMessage;

    static {
        // Decodes the stored message.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 80; break;
                case 1: key = 26; break;
                case 2: key = 67; break;
                case 3: key = 12; break;
                case 4: key = 44; break;
                case 5: key = 107; break;
                default: key = 64; break;
            }
            chars[i] = (char) (chars[i] ^ (125 ^ key));
        }
        removeMessage = new String(chars).intern();
    }

    public static <T> Iterator<T> filtered(Iterator<? extends T> source, Predicate<? super T> predicate) {
        return new FilteringIterator<T>(source, predicate);
    }

    public static <T> Iterator<T> filtered(Collection<? extends T> items, Predicate<? super T> predicate) {
        return filtered(items.iterator(), predicate);
    }

    public static <T> Iterator<T> filtered(Enumeration<T> enumeration, Predicate<? super T> predicate) {
        return filtered(EnumerationIterator.iteratorOf(enumeration), predicate);
    }

    public static <T> Iterator<T> filtered(T[] items, Predicate<? super T> predicate) {
        return filtered(ArrayIterator.iteratorOf(items), predicate);
    }

    public FilteringIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        // When a match is already parked the source is not touched, so repeated hasNext calls
        // consume nothing.
        return ready || advance();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        removable = true;
        return takeNext();
    }

    @Override
    public void remove() {
        // Once hasNext has run advance, the source cursor sits on a later element, and
        // source.remove would delete that one instead; the flag check guards against this.
        Preconditions.checkState(removable, removeMessage);
        source.remove();
        removable = false;
    }

    private T takeNext() {
        T result = pending;
        // Clearing pending drops the reference, so the iterator keeps no hold on the element it
        // returned.
        pending = null;
        return result;
    }

    private boolean advance() {
        // Example with source 1, 2, 3 and an even test: 1 fails, and 2 passes and ends the loop. A
        // later call reads 3, which fails, the source runs out, and advance returns false.
        while (source.hasNext() && !ready) {
            pending = source.next();
            ready = predicate.test(pending);
        }
        removable = false;
        if (!ready) {
            pending = null;
        }
        return ready;
    }
}
