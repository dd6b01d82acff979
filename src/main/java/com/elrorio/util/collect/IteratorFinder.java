/*
 * Wraps Iterators.findOrDefault as a Function over an iterator, with the predicate and fallback
 * fixed at construction.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

import java.util.Iterator;

public class IteratorFinder<T> extends Function<Iterator<T>, T> {

    private final Predicate<? super T> predicate;
    private final T defaultValue;

    public IteratorFinder(Predicate<? super T> predicate, T defaultValue) {
        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    /**
     * With this constructor the fallback is null.
     */
    public IteratorFinder(Predicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T apply(Iterator<T> iterator) {
        // The search advances the given iterator, so the caller can't rescan the same elements
        // with it.
        return Iterators.findOrDefault(iterator, predicate, defaultValue);
    }

}
