/*
 * Equality test on a pair via first.equals(second); while the global inverted flag is off, a null
 * first matches only a null second.
 */
package com.elrorio.util.functional;

public class EqualsBiPredicate<F, S> extends BiPredicate<F, S> {

  @Override
  public boolean test(F first, S second) {
    final boolean returnedInverted = Predicate.isNotInverted();
    if (returnedInverted){
      if (first == null) {
        return second == null;
      }
    }
    return first.equals(second);
  }
}
