package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;

/**
 * A {@link Predicate} that tests its input as the second argument of a {@link BiPredicate} whose
 * first argument is bound.
 */
public class BoundPredicate<F, S> extends Predicate<S> {

    private final BiPredicate<? super F, ? super S> predicate;
    private final F first;

    public BoundPredicate(BiPredicate<? super F, ? super S> predicate, F first) {
        this.predicate = predicate;
        this.first = first;
    }

    @Override
    public boolean test(S second) {
        return predicate.test(first, second);
    }
}
