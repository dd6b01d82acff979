/*
 * A key-value pair whose public final fields never change after construction and are not checked
 * for null; of builds one with inferred type arguments.
 */
package com.elrorio.util;

/**
 * A key and its value.
 */
public final class KeyValue<K, V> {

    public final K key;
    public final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> KeyValue<K, V> of(K key, V value) {
        return new KeyValue<K, V>(key, value);
    }
}
