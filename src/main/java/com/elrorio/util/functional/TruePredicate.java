/*
 * Predicate that accepts every input, null included, by returning true.
 */
package com.elrorio.util.functional;

public class TruePredicate<T> extends Predicate<T> {

  @Override
  public boolean test(Object input) {
    return true;
  }
}
