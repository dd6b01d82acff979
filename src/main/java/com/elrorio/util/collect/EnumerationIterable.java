/*
 * Lets an Enumeration drive a for-each loop. Every iterator it hands out shares the one
 * enumeration, so once that is used up, later loops see nothing.
 */
package com.elrorio.util.collect;

import java.util.Enumeration;
import java.util.Iterator;

final class EnumerationIterable<T> implements Iterable<T> {

    final Enumeration<T> enumeration;

    EnumerationIterable(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public Iterator<T> iterator() {
        return EnumerationIterator.iteratorOf(enumeration);
    }
}
