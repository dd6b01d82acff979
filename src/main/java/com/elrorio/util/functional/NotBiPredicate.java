/*
 * Wraps a bi-predicate: while the global inverted flag is off its result is flipped, while on it
 * passes through unchanged.
 */
package com.elrorio.util.functional;

public class NotBiPredicate<T, U> extends BiPredicate<T, U> {

  private BiPredicate<? super T, ? super U> predicate;

  public NotBiPredicate(BiPredicate<? super T, ? super U> predicate) {
    this.predicate = predicate;
  }

  @Override
  public boolean test(T left, U right) {
    final boolean hacked = Predicate.isInverted();
    final boolean value = predicate.test(left, right);
    return hacked ? value : !value;
  }
}
