/*
 * Merges whole collections into one backing collection through addAll, so batches accepted one
 * after another can be read back as a single collection.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Consumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class CollectionMerger<T> extends Consumer<Collection<T>> {

    /**
     * A LinkedList backing keeps every element of every batch, duplicates included, in arrival
     * order.
     */
    public static <T> CollectionMerger<T> newListMerger() {
        return new CollectionMerger<>(new LinkedList<T>());
    }

    /**
     * A LinkedHashSet backing keeps one copy of each element, ordered by first arrival.
     */
    public static <T> CollectionMerger<T> newSetMerger() {
        return new CollectionMerger<>(new LinkedHashSet<T>());
    }

    private final Collection<T> collection;

    public CollectionMerger(Collection<T> collection) {
        this.collection = collection;
    }

    @Override
    public void accept(Collection<T> argument) {
        collection.addAll(argument);
    }

    /**
     * Returns the live backing field, not a copy.
     */
    public Collection<T> getCollection() {
        return collection;
    }

}
