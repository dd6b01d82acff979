/*
 * Applies Iterators.addWhile to an iterator, feeding its elements into a fixed consumer under a
 * Condition2 strategy.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Condition2;
import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

import java.util.Iterator;

public class IteratorCollector<T, U extends Consumer<? super T>> extends Function<Iterator<T>, U> {

    private final U collector;
    private final Condition2 strategy;

    public IteratorCollector(U collector, Condition2 strategy) {
        this.collector = collector;
        this.strategy = strategy;
    }

    /**
     * Condition2.TRUE is used as the strategy.
     */
    public IteratorCollector(U collector) {
        this(collector, Condition2.TRUE);
    }

    @Override
    public U apply(Iterator<T> iterator) {
        // Every call hands the same collector to Iterators.addWhile, so any state the collector
        // keeps carries over from one apply to the next.
        return Iterators.addWhile(iterator, collector, strategy);
    }

}
