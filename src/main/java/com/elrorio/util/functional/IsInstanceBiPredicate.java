/*
 * Bi-predicate true when the first argument is an instance of the given Class; a null first yields
 * false.
 */
package com.elrorio.util.functional;

public class IsInstanceBiPredicate<F> extends BiPredicate<F, Class> {

  public static <T> BiPredicate<T, Class> create() {
    return new IsInstanceBiPredicate<T>();
  }

  @Override
  public boolean test(F first, Class clazz) {
    return clazz.isInstance(first);
  }
}
