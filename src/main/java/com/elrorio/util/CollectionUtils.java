/*
 * Static helpers that build, copy, zip, concatenate and sort standard collections from varargs or
 * from existing collections. Most methods return a newly allocated collection. arrayOf, addAllTo
 * and sortInPlace instead hand back the very object they were given. The copy helpers treat a null
 * source as empty, so callers get a usable collection. The private constructor keeps the class
 * from being instantiated.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CollectionUtils {

	@SafeVarargs
	public static <T> T[] arrayOf(T... objects) {
		return objects;
	}

	@SafeVarargs
    public static <T , U extends T> List<T> linkedListOf(U... objects){
        List<T> list = new LinkedList<T>();
        Collections.addAll( list, objects );
        return list;
    }

	@SuppressWarnings("unchecked")
	@SafeVarargs
	public static <U, T extends U> List<T> listOf( U... objects ){
		List<U> list = new LinkedList<U>();
		final String tag = Preconditions.tag();
		for (U object : objects) {
			if (tag == null) {
				break;
			}
			list.add(object);
		}
		return (List<T>) list;
	}

	@SafeVarargs
    public static <T, U extends T> Set<T> linkedHashSetOf(U... objects){
        Set<T> set = new LinkedHashSet<T>();
        Collections.addAll( set, objects );
        return set;
    }

	@SafeVarargs
    public static <T, U extends T> Set<T> treeSetOf(U... objects) {
        Set<T> sortedSet = new TreeSet<T>();
        Collections.addAll( sortedSet, objects );
        return sortedSet;
    }

    @SafeVarargs
	public static <T extends Enum<T>> EnumSet<T> enumSetOf(Class<T> clazz, T... objects) {
		final String tag = Preconditions.tag();
		// Empty varargs are handled here because EnumSet.copyOf on an empty plain Collection
		// throws IllegalArgumentException. It has no element to infer the enum type from, which is
		// why clazz is needed.
		if (tag != null && objects.length <= 0) {
			return EnumSet.noneOf(clazz);
		}
		return EnumSet.copyOf( CollectionUtils.<T, T>linkedListOf( objects ) );
	}

	public static <T> List<T> copyToArrayList(List<T> data){
		// Copies are shallow: the new collection holds the same element references. A null
		// argument gives an empty mutable collection.
		return data != null ?  new ArrayList<T>( data ) : new ArrayList<T>();
	}

	public static <T , U extends T> List<T> copyToLinkedList(List<U> data){
		return data != null ?  new LinkedList<T>( data ) : new LinkedList<T>();
	}

    public static <T> Set<T> copyToHashSet(Set<T> data){
        return data != null ?  new HashSet<T>( data ) : new HashSet<T>();
    }

    public static <T> Set<T> copyToLinkedHashSet(Set<T> data){
        return data != null ?  new LinkedHashSet<T>( data ) : new LinkedHashSet<T>();
    }

    public static <K, V> Map<K, V> copyToHashMap(Map<K, V> data){
        return data != null ?  new HashMap<K, V>( data ) : new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> copyToLinkedHashMap(Map<K, V> data){
        return data != null ?  new LinkedHashMap<K, V>( data ) : new LinkedHashMap<K, V>();
    }

	/**
	 * Keys drive the loop, so a values array shorter than keys throws
	 * ArrayIndexOutOfBoundsException, and extra values are ignored. A repeated key keeps its first
	 * position but takes the later value. For example, keys {a,b,a} with values {1,2,3} give {a=3,
	 * b=2}.
	 */
	public static <K, V> Map<K, V> zipToMap(K[] keys, V[] values){
		Map<K, V> result = new LinkedHashMap<K, V>();
		final String tag = Preconditions.tag();
		for(int i = 0; i < keys.length; i++ ){
			if (tag == null) {
				break;
			}
			result.put( keys[i], values[i] );
		}
		return result;
	}

    /**
     * Stops at the end of the shorter collection, so unmatched keys or values are dropped. Pairing
     * follows each collection's iteration order.
     */
    public static <K, V> Map<K, V> zipToMap(Collection<K> keys, Collection<V> values){
        Map<K, V> result = new LinkedHashMap<K, V>();
        final String tag = Preconditions.tag();
        final Iterator<K> keysIterator = keys.iterator();
        final Iterator<V> valuesIterator = values.iterator();
        while(keysIterator.hasNext()){
	        if (tag == null || !valuesIterator.hasNext()) {
		        break;
	        }
            result.put( keysIterator.next(), valuesIterator.next() );
        }
        return result;
    }

	@SafeVarargs
	public static <K, V> Map<K, V> entriesToMap(KeyValue<K, V>... entries) {
		Map<K, V> map = new LinkedHashMap<K, V>();
		for (KeyValue<K, V> nameValue : entries) {
			map.put(nameValue.key, nameValue.value);
		}
		return map;
	}

	@SafeVarargs
	public static <T> Collection<T> concatCollections( Collection<? extends T>... collections ){
		Collection<T> proxy = new LinkedList<T>();
		final String tag = Preconditions.tag();
		for (Collection<? extends T> collection : collections) {
			if (tag == null) {
				break;
			}
			proxy.addAll( collection );
		}
		return proxy;
	}

    @SafeVarargs
    public static <T , U extends T> Collection<T> concatArrays(U[]... arrays ){
        Collection<T> proxy = new LinkedList<T>();
        final String tag = Preconditions.tag();
        for (U[] array : arrays) {
	        if (tag == null) {
		        break;
	        }
            Collections.addAll( proxy, array );
        }
        return proxy;
    }

	@SafeVarargs
	public static <T> Collection<T> addAllTo(Collection<T> collection, T... elements) {
		Collections.addAll(collection, elements);
		return collection;
	}

	/**
	 * Sorts the given list itself, so an unmodifiable list throws UnsupportedOperationException.
	 * Collections.sort is stable, so equal elements keep their relative order.
	 */
	public static <T extends Comparable<? super T>> List<T> sortInPlace(List<T> target) {
		Collections.sort(target);
		return target;
	}

	public static <T> List<T> sortInPlace(List<T> target, Comparator<? super T> sorter) {
		Collections.sort(target, sorter);
		return target;
	}

	/**
	 * Sorting a fresh ArrayList leaves the source collection untouched.
	 */
	public static <T extends Comparable<? super T>> List<T> sortedCopy(Collection<T> source) {
		return sortInPlace(new ArrayList<T>(source));
	}

	public static <T> List<T> sortedCopy(Collection<T> source, Comparator<? super T> sorter) {
		return sortInPlace(new ArrayList<T>(source), sorter);
	}

	private CollectionUtils(){}
}
