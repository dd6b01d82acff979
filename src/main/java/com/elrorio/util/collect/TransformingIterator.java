/*
 * Applies a function lazily to each element of a source iterator: nothing is transformed until
 * next is called, and each call transforms exactly one element. hasNext and remove are forwarded
 * to the source, so the view is as long as the source and allows removal only where the source
 * does. The static mapped overloads first turn a collection, enumeration or array into an
 * iterator.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class TransformingIterator<A, R> implements Iterator<R> {

    private final Iterator<? extends A> source;
    private final Function<? super A, ? extends R> transformer;

    public static <A, R> Iterator<R> mapped(Iterator<? extends A> source, Function<? super A, ? extends R> transformer) {
        return new TransformingIterator<A, R>(source, transformer);
    }

    public static <A, R> Iterator<R> mapped(Collection<? extends A> source, Function<? super A, ? extends R> transformer) {
        return mapped(source.iterator(), transformer);
    }

    public static <A, R> Iterator<R> mapped(Enumeration<A> enumeration, Function<? super A, ? extends R> transformer) {
        return mapped(EnumerationIterator.iteratorOf(enumeration), transformer);
    }

    public static <A, R> Iterator<R> mapped(A[] items, Function<? super A, ? extends R> transformer) {
        return mapped(ArrayIterator.iteratorOf(items), transformer);
    }

    public TransformingIterator(Iterator<? extends A> source, Function<? super A, ? extends R> transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public R next() {
        // The transformer runs again on every call, and no result is cached, so side effects in it
        // happen once per element returned.
        return transformer.apply(source.next());
    }

    @Override
    public void remove() {
        source.remove();
    }
}
