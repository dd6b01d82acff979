/*
 * Turns an iterator into a List holding the elements that Iterators.filter keeps under the stored
 * predicate.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;

import java.util.Iterator;
import java.util.List;

public class IteratorToList<T> extends Function<Iterator<T>, List<T>> {

    private final Predicate<? super T> predicate;

    public IteratorToList(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    /**
     * A TruePredicate is used, so the predicate filters nothing out.
     */
    public IteratorToList() {
        this(new TruePredicate());
    }

    @Override
    public List<T> apply(Iterator<T> iterator) {
        return Iterators.filter(iterator, predicate);
    }

}
