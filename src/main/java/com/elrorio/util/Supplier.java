/*
 * Supplies a value of type T on demand through a single no-argument get method.
 */
package com.elrorio.util;

public interface Supplier<T> {

	T get();

}
