/*
 * Predicate true exactly when its input is null; create() returns a new typed instance.
 */
package com.elrorio.util.functional;

public class IsNullPredicate<V> extends Predicate<V> {

  public static <T> Predicate<T> create() {
    return new IsNullPredicate<T>();
  }

  @Override
  public boolean test(V input) {
    return input == null;
  }
}
