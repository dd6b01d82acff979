/*
 * Wraps Iterators.findOrDefault as a Function over a collection, with the predicate and the
 * fallback value fixed at construction.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

import java.util.Collection;

public class CollectionFinder<T> extends Function<Collection<T>, T> {

    private final Predicate<? super T> predicate;
    private final T defaultValue;

    public CollectionFinder(Predicate<? super T> predicate, T defaultValue) {
        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    /**
     * The fallback is null here, so a caller can't tell a miss from a found null element by the
     * result alone.
     */
    public CollectionFinder(Predicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T apply(Collection<T> collection) {
        return Iterators.<T>findOrDefault(collection, predicate, defaultValue);
    }

}
