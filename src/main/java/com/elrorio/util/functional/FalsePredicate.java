/*
 * Predicate that rejects every input, null included, by returning false.
 */
package com.elrorio.util.functional;

public class FalsePredicate<T> extends Predicate<T> {

  @Override
  public boolean test(Object input) {
    return false;
  }
}
