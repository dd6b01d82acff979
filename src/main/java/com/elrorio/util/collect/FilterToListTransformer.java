/*
 * A Function that turns a collection into a new list holding only the elements its predicate
 * accepts, in iteration order. The no-argument form supplies a TruePredicate as the test.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;

import java.util.Collection;
import java.util.List;

public class FilterToListTransformer<T> extends Function<Collection<T>, List<T>> {

    private final Predicate<? super T> predicate;

    public FilterToListTransformer(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    public FilterToListTransformer() {
        this(new TruePredicate<T>());
    }

    @Override
    public List<T> apply(Collection<T> input) {
        // Iterators.filter builds a fresh LinkedList, so the input collection is left as it was.
        return Iterators.filter(input, predicate);
    }
}
