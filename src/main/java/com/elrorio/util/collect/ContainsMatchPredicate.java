/*
 * Tests whether any element of a fixed collection matches the argument under a two-argument
 * matcher, by binding the argument into a BoundPredicate and searching the collection with
 * Iterators.find.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.adapter.BoundPredicate;

import java.util.Collection;

public class ContainsMatchPredicate<T, U> extends Predicate<T> {

    private final Collection<U> collection;
    private final BiPredicate<? super T, ? super U> matcher;

    /**
     * Package-private, so instances are made only from this package.
     */
    ContainsMatchPredicate(Collection<U> collection,
                               BiPredicate<? super T, ? super U> matcher) {
        this.collection = collection;
        this.matcher = matcher;
    }

    @Override
    public boolean test(T argument) {
        // The test is true only when the search result is non-null.
        return Iterators.find(collection, new BoundPredicate(matcher, argument)) != null;
    }

}
