/*
 * Stores every accepted element in one backing collection, so a traversal that feeds a consumer
 * can be read back afterwards through getCollection.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Consumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class CollectionAccumulator<T> extends Consumer<T> {

    /**
     * A LinkedList backing keeps duplicates and arrival order.
     */
    public static <T> CollectionAccumulator<T> newListAccumulator() {
        return new CollectionAccumulator<>(new LinkedList<T>());
    }

    /**
     * A LinkedHashSet backing stores a repeated element once, at the place of its first arrival.
     */
    public static <T> CollectionAccumulator<T> newSetAccumulator() {
        return new CollectionAccumulator<>(new LinkedHashSet<T>());
    }

    private final Collection<T> collection;

    public CollectionAccumulator(Collection<T> collection) {
        this.collection = collection;
    }

    @Override
    public void accept(T argument) {
        collection.add(argument);
    }

    /**
     * Returns the backing field itself, so later accepts show up in the returned collection.
     */
    public Collection<T> getCollection() {
        return collection;
    }

}
