/*
 * Static helpers that walk an iterator once to gather, count, find or pass on its elements. Each
 * operation has overloads for a collection or an array, which only turn their input into an
 * iterator (arrays through ArrayIterator) and delegate. Helpers that return lists build new
 * LinkedLists in iteration order, and each helper consumes the iterator it is given.
 */
package com.elrorio.util.collect;

import com.elrorio.util.Supplier;
import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Condition2;
import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.IdentityFunction;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Iterators {

    /**
     * Visits every element and appends the ones the predicate accepts, so an empty iterator yields
     * an empty list.
     */
    public static <T> List<T> filter(Iterator<T> iterator, Predicate<? super T> predicate) {
        List<T> result = new LinkedList<T>();

        while (iterator.hasNext()) {
            T next = iterator.next();

            if (predicate.test(next)) {
                result.add(next);
            }
        }
        return result;
    }

    public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    public static <T> List<T> filter(T[] items, Predicate<? super T> predicate) {
        return filter(ArrayIterator.iteratorOf(items), predicate);
    }

    /**
     * Tests each element once and counts it when the test holds. Every element is read, even after
     * a match.
     */
    public static <T> int count(Iterator<T> iterator, Predicate<? super T> predicate) {
        int result = 0;

        while (iterator.hasNext()) {
            boolean test = predicate.test(iterator.next());

            if (test) {
                ++result;
            }
        }
        return result;
    }

    public static <T> int count(Collection<T> collection, Predicate<? super T> predicate) {
        return count(collection.iterator(), predicate);
    }

    public static <T> int count(T[] items, Predicate<? super T> predicate) {
        return count(ArrayIterator.iteratorOf(items), predicate);
    }

    /**
     * Stops at the first element the predicate accepts and leaves the rest of the iterator unread.
     * If none match, defaultValue is returned.
     */
    public static <T> T findOrDefault(Iterator<T> iterator, Predicate<? super T> predicate, T defaultValue) {
        while (iterator.hasNext()) {
            T item = iterator.next();

            if (predicate.test(item)) {
                return item;
            }
        }
        return defaultValue;
    }

    public static <T> T findOrDefault(Collection<T> collection, Predicate<? super T> predicate, T defaultValue) {
        return findOrDefault(collection.iterator(), predicate, defaultValue);
    }

    public static <T> T findOrDefault(T[] items, Predicate<? super T> predicate, T defaultValue) {
        return findOrDefault(ArrayIterator.iteratorOf(items), predicate, defaultValue);
    }

    /**
     * Returns null when nothing matches, so a matching null element and no match at all look the
     * same.
     */
    public static <T> T find(Iterator<T> iterator, Predicate<? super T> predicate) {
        return findOrDefault(iterator, predicate, null);
    }

    public static <T> T find(Collection<T> collection, Predicate<? super T> predicate) {
        return find(collection.iterator(), predicate);
    }

    public static <T> T find(T[] items, Predicate<? super T> predicate) {
        return find(ArrayIterator.iteratorOf(items), predicate);
    }

    /**
     * The condition is checked before each hasNext, so once it turns false no further element is
     * read. For n elements passed on, it is evaluated n + 1 times, whichever way the loop ends.
     * The consumer is returned so the caller can keep using it.
     */
    public static <T, U extends Consumer<? super T>> U addWhile(Iterator<T> iterator, U consumer, Condition2 condition) {
        while (condition.evaluate() && iterator.hasNext()) {
            consumer.accept(iterator.next());
        }
        return consumer;
    }

    public static <T, U extends Consumer<? super T>> U addWhile(Collection<T> collection, U consumer, Condition2 condition) {
        return addWhile(collection.iterator(), consumer, condition);
    }

    public static <T, U extends Consumer<? super T>> U addWhile(T[] items, U consumer, Condition2 condition) {
        return addWhile(ArrayIterator.iteratorOf(items), consumer, condition);
    }

    public static <T, U extends Consumer<? super T>> U addAll(Iterator<T> iterator, U consumer) {
        return addWhile(iterator, consumer, Condition2.TRUE);
    }

    public static <T, U extends Consumer<? super T>> U addAll(Collection<T> collection, U consumer) {
        return addAll(collection.iterator(), consumer);
    }

    public static <T, U extends Consumer<? super T>> U addAll(T[] items, U consumer) {
        return addAll(ArrayIterator.iteratorOf(items), consumer);
    }

    /**
     * Works like filter, but hands each accepted element to the given consumer instead of a new
     * list, then returns that consumer.
     */
    public static <T, U extends Consumer<? super T>> U addMatching(Iterator<T> iterator, U consumer, Predicate<? super T> predicate) {
        while (iterator.hasNext()) {
            T item = iterator.next();

            if (predicate.test(item)) {
                consumer.accept(item);
            }
        }
        return consumer;
    }

    public static <T, U extends Consumer<? super T>> U addMatching(Collection<T> collection, U consumer, Predicate<? super T> predicate) {
        return addMatching(collection.iterator(), consumer, predicate);
    }

    public static <T, U extends Consumer<? super T>> U addMatching(T[] items, U consumer, Predicate<? super T> predicate) {
        return addMatching(ArrayIterator.iteratorOf(items), consumer, predicate);
    }

    /**
     * Elements pass through a TransformingIterator with an IdentityFunction, which lets the caller
     * choose U. filter then gathers them into a new LinkedList with a TruePredicate as the test. U
     * is not checked against the real element type.
     */
    public static <T, U> List<U> toList(Iterator<T> iterator) {
        return filter(TransformingIterator.<T, U>mapped(iterator, new IdentityFunction<T, U>()), new TruePredicate<U>());
    }

    public static <T, U> List<U> toList(Collection<T> collection) {
        return toList(collection.iterator());
    }

    public static <T, U> List<U> toList(T[] items) {
        return toList(ArrayIterator.iteratorOf(items));
    }

    /**
     * Each element is transformed lazily while the list is built. The list is then copied into an
     * array that reflection creates at the list's exact size, so toArray fills that array instead
     * of making another. For example, three elements with String.class give a String[3].
     */
    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> type, Function<? super T, ? extends R> transformer) {
        List<R> list = toList(TransformingIterator.<T, R>mapped(iterator, transformer));
        return list.toArray((R[]) Array.newInstance(type, list.size()));
    }

    public static <T, R> R[] toArray(Collection<T> collection, Class<R> type, Function<? super T, ? extends R> transformer) {
        return toArray(collection.iterator(), type, transformer);
    }

    public static <T, R> R[] toArray(Collection<T> collection, Class<R> type) {
        return toArray(collection, type, new IdentityFunction<T, R>());
    }

    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> type) {
        return toArray(iterator, type, new IdentityFunction<T, R>());
    }

    public static <T, R> R[] toArray(T[] items, Class<R> type) {
        return toArray(ArrayIterator.iteratorOf(items), type);
    }

    /**
     * Keeps the iterator's elements that a ContainsMatchPredicate, built from the other collection
     * and the pair predicate, accepts. The result is a new list, and neither input is changed.
     */
    public static <T, U> Collection<T> retainMatching(Iterator<T> iterator, Collection<U> collection, BiPredicate<? super T, ? super U> predicate) {
        return filter(iterator, new ContainsMatchPredicate<T, U>(collection, predicate));
    }

    public static <T, U> Collection<T> retainMatching(Collection<T> collection, Collection<U> others, BiPredicate<? super T, ? super U> predicate) {
        return retainMatching(collection.iterator(), others, predicate);
    }

    /**
     * Builds its result the same way as retainMatching, through filter and a
     * ContainsMatchPredicate.
     */
    public static <T, U> Collection<T> retainMatching2(Iterator<T> iterator, Collection<U> collection, BiPredicate<? super T, ? super U> predicate) {
        return filter(iterator, new ContainsMatchPredicate<T, U>(collection, predicate));
    }

    public static <T, U> Collection<T> retainMatching2(Collection<T> collection, Collection<U> others, BiPredicate<? super T, ? super U> predicate) {
        return retainMatching2(collection.iterator(), others, predicate);
    }

    /**
     * Reads to the end and returns the final element, or null when the iterator is empty.
     */
    public static <T> T last(Iterator<T> iterator) {
        T result = null;

        while (iterator.hasNext()) {
            result = iterator.next();
        }
        return result;
    }

    public static <T> T last(Collection<T> collection) {
        return last(collection.iterator());
    }

    /**
     * Each element's get result goes into the list in place of the element itself.
     */
    public static <T extends Supplier<T>> List<T> copyEach(Iterator<T> iterator) {
        List<T> result = new LinkedList<T>();

        while (iterator.hasNext()) {
            result.add(iterator.next().get());
        }
        return result;
    }

    public static <T extends Supplier<T>> List<T> copyEach(Collection<T> collection) {
        return copyEach(collection.iterator());
    }

    public static <T extends Supplier<T>> List<T> copyEach(T[] items) {
        return copyEach(ArrayIterator.iteratorOf(items));
    }

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private Iterators() {}
}
